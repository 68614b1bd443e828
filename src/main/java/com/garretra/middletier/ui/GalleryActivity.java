/*
 * Shows the JPEG files of one directory, newest first, as a grid of thumbnails, and lets the user
 * open, select, share, email or delete them. onCreate reads the directory and options from the
 * launching intent and prepares a per-directory thumbnail cache folder. onResume lists the files
 * once, and ThumbnailAdapter fills each cell with a placeholder, then with a cached or freshly
 * decoded thumbnail from a background task. The images list and the parallel selected array are
 * shared by the adapter, the selection methods and the share, email and delete tasks, and
 * selectedCount is kept alongside them. On finish, thumbnails whose image has left the list are
 * removed.
 */
package com.garretra.middletier.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import app.resources.Drawables;
import app.resources.Ids;
import app.resources.Layout;
import app.resources.StringResources;
import app.security.HashUtil;
import app.resources.text.ResourceStrings;

import com.garretra.middletier.utility.DebugLog;
import com.garretra.middletier.utility.FileUtils;
import com.garretra.middletier.utility.GraphicsUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class GalleryActivity extends Activity implements ScanCompletedListener
{
	private static String logTag = "GalleryActivity";

	AdView adView;
	private boolean showAds = false;

	/**
	 * When true, a tap hands the image to the system viewer through a media scan instead of the
	 * in-app viewer.
	 */
	private boolean viewWithDefaultApp = false;

	private String adsId = "";

	private ArrayList<File> images;

	private GridView gridView;

	private ThumbnailAdapter thumbnailAdapter;

	private ProgressBar progressBar;

	/**
	 * Parallel to images: selected[i] is the check state of images.get(i). It stays null when the
	 * directory has no JPEGs.
	 */
	private boolean[] selected;

	/**
	 * While true, each cell shows its checkbox; select toggles this flag and selectAll sets it.
	 */
	private boolean selectMode = false;

	/**
	 * Number of checked images, used by share, email and delete to refuse an empty selection.
	 */
	private int selectedCount = 0;

	/**
	 * Set for the lifetime of a delete task; it blocks a second delete and the back button.
	 */
	private boolean deleting = false;

	/**
	 * When true, the directory is reached through a document tree URI, and share and delete work
	 * through documentDir by file name.
	 */
	private boolean useDirectoryUri = false;
	private String directoryUri;

	private DocumentFile documentDir;

	/**
	 * Edge length of a thumbnail in pixels, recomputed in onCreate from the screen size.
	 */
	private int thumbSize = 300;

	/**
	 * Static, so it is shared by every instance and replaced on each onCreate.
	 */
	private static Bitmap placeholderBitmap;

	private String directory;

	/**
	 * First visible grid position, saved in onPause and restored when the grid is set up.
	 */
	private int scrollPosition = 0;

	/**
	 * FileProvider authority used to build share URIs on API 24 and up.
	 */
	private String authorities = "";

	/**
	 * Folder of cached thumbnails, each named after its image file.
	 */
	private File thumbnailDir;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(Layout.activity_gallery);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// getExtras() must not be null, so the launching intent has to carry a bundle that
		// includes "directory".
		directory = getIntent().getExtras().getString("directory");

		authorities = getIntent().getExtras().getString("authorities");

		showAds = getIntent().getExtras().getBoolean("showAds", false);

		viewWithDefaultApp = getIntent().getExtras().getBoolean("viewWithDefaultApp", false);

		useDirectoryUri = getIntent().getBooleanExtra("directoryUseUri", false);
		directoryUri = getIntent().getExtras().getString("directoryUri");
		if (useDirectoryUri)
		{
			// documentDir is set only when useDirectoryUri is true, and share and delete read it
			// only under the same flag.
			documentDir = DocumentFile.fromTreeUri(GalleryActivity.this, Uri.parse(directoryUri));
		}

		// Clear out the thumbnail folder keyed by the plain directory name
		thumbnailDir = new File(getFilesDir(), HashUtil.sha1Hex(directory));
		if (thumbnailDir.exists())
		{
			File[] thumbFiles = thumbnailDir.listFiles();
			if (thumbFiles != null && thumbFiles.length > 0)
			{
				for (int i = 0; i < thumbFiles.length; i++)
				{
					thumbFiles[i].delete();
				}
			}
			thumbnailDir.delete();
		}

		// This directory's thumbnail cache lives in the app's files folder under a hash of the
		// directory path plus "Gallery", and it is kept across visits.
		thumbnailDir = new File(getFilesDir(), HashUtil.sha1Hex(directory + "Gallery"));
		if (!thumbnailDir.exists())
		{
			thumbnailDir.mkdir();
		}

		// The banner is built only when the intent asks for ads; otherwise adView stays null,
		// which onResume and onPause check before using it.
		if (showAds)
		{
			adsId = getIntent().getExtras().getString("adsID");
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(adsId);
			LinearLayout layout = (LinearLayout) findViewById(Ids.layoutAds);
			layout.addView(adView);
			AdRequest.Builder adRequest = new AdRequest.Builder();
			adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			AdRequest request = adRequest.build();
			adView.loadAd(request);
		}

		progressBar = (ProgressBar) findViewById(Ids.progressBarWait);
		progressBar.setVisibility(View.GONE);

		DisplayMetrics metrics = GraphicsUtils.getDisplayMetrics(this);

		// The thumbnail edge is a third of the shorter screen side, with a floor of 300 px:
		// 1080x1920 gives 360, while 720x1280 gives 240, which is raised to 300.
		thumbSize = Math.min(metrics.widthPixels, metrics.heightPixels) / 3;
		thumbSize = Math.max(300, thumbSize);
		
		placeholderBitmap = BitmapFactory.decodeResource(getResources(), Drawables.grey);

		// The placeholder is scaled up so it fills a cell like a real thumbnail; with thumbSize
		// 360 and a 120 px wide image the factor is 3.0. It is never scaled down.
		if(thumbSize > placeholderBitmap.getWidth()){
			float scale =  (float)thumbSize/(float)placeholderBitmap.getWidth();
			placeholderBitmap = GraphicsUtils.rotateScaleBitmap(placeholderBitmap, 0, scale, true);
		}
	}

	/**
	 * Callback from the MediaScanner started by a thumbnail tap; it opens the scanned image's URI
	 * in whichever app handles image views.
	 */
	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		startActivity(intent);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// loadImages does its work only once per activity instance, so returning to the screen
		// keeps the current list and selection.
		loadImages();
		if (adView != null)
		{
			adView.resume();
		}
	}

	@Override
	public void onPause()
	{
		if (adView != null)
		{
			adView.pause();
		}

		if (gridView != null)
		{
			// Saved here so that loadImages can scroll back to this position.
			scrollPosition = gridView.getFirstVisiblePosition();
		}
		super.onPause();
	}

	private void loadImages()
	{
		// Runs only while images is null. A null listing leaves images and gridView null, which
		// turns select, share, email and delete into no-ops.
		if (images == null)
		{
			File dir = new File(directory);
			File[] files = FileUtils.listJpegFilesNewestFirst(dir);
			if (files == null)
			{
				return;
			}
			images = new ArrayList<File>();
			for (int i = 0; i < files.length; i++)
			{
				images.add(files[i]);
			}

			if (images.size() != 0)
			{
				// With no files, selected stays null; the grid then has no cells, so getView never
				// reads it.
				selected = new boolean[images.size()];
			}
			selectedCount = 0;
			gridView = (GridView) findViewById(Ids.PhoneImageGrid);
			thumbnailAdapter = new ThumbnailAdapter();

			gridView.setAdapter(thumbnailAdapter);

			// Clamps the saved position to the last cell; for example, 40 with 25 cells becomes
			// 24.
			gridView.setSelection(Math.min(scrollPosition, gridView.getCount() - 1));
		}
	}

	/**
	 * Grid adapter over images; getItem and getItemId both return the position.
	 */
	public class ThumbnailAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;

		public ThumbnailAdapter()
		{
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount()
		{

			if (images != null)
			{
				return images.size();
			}

			return 0;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ThumbnailHolder holder;

			if (convertView == null)
			{

				holder = new ThumbnailHolder();
				convertView = inflater.inflate(Layout.gallery_thumb_item, null);

				holder.imageView = (ImageView) convertView.findViewById(Ids.thumbImage2);

				holder.checkBox = (CheckBox) convertView.findViewById(Ids.itemCheckBox);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ThumbnailHolder) convertView.getTag();
			}

			// The position is stored as the view id of both the image and the checkbox, so the
			// click listeners read it back with getId() from whichever view was tapped.
			holder.imageView.setId(position);
			// The placeholder shows until the background task below delivers the thumbnail.
			holder.imageView.setImageBitmap(placeholderBitmap);

			holder.checkBox.setId(position);
			// holder.position records which position the cell currently shows; onPostExecute
			// compares against it to drop a thumbnail for a position the cell no longer shows.
			holder.position = position;
			holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
			// Restores this position's check state, because a recycled cell may still show the box
			// of another position.
			holder.checkBox.setChecked(selected[position]);

			holder.imageView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int id = v.getId();

					// With viewWithDefaultApp the file is scanned first and onScanCompleted opens
					// it; otherwise the in-app viewer receives the directory and the index as a
					// string.
					if (viewWithDefaultApp)
					{
						File imgFile = images.get(id);
						if (!imgFile.exists())
						{
							Toast.makeText(GalleryActivity.this, ResourceStrings.getString(StringResources.file_deleted), Toast.LENGTH_LONG).show();
							return;
						}
						new MediaScanner(GalleryActivity.this, imgFile, GalleryActivity.this);
					}
					else
					{
						if (!images.get(id).exists())
						{
							Toast.makeText(GalleryActivity.this, ResourceStrings.getString(StringResources.file_deleted), Toast.LENGTH_LONG).show();
							return;
						}

						try
						{
							// The viewer class is looked up by name at run time; if it is absent,
							// the tap only prints the stack trace.
							Class<?> cls = Class.forName("com.garretra.camera.ViewImagesActivity");
							{
								Intent intent = new Intent(GalleryActivity.this, cls);
								intent.putExtra("directoryUseUri", useDirectoryUri);
								intent.putExtra("directoryUri", directoryUri);
								intent.putExtra("directory", directory);
								intent.putExtra("currentItem", "" + id);
								startActivity(intent);
							}
						}
						catch (ClassNotFoundException e)
						{

							e.printStackTrace();
						}
					}
				}
			});

			holder.checkBox.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					int id = v.getId();
					// Each tap moves selectedCount by one, up or down to match the checkbox's new
					// state.
					selected[id] = holder.checkBox.isChecked();
					if (holder.checkBox.isChecked())
					{
						selectedCount++;
					}
					else
					{
						selectedCount--;
					}
				}
			});

			// The file is taken now, so a recycled cell or a shorter list cannot change it.
			final File image = images.get(position);
			new AsyncTask<ThumbnailHolder, Void, Bitmap>()
			{
				private ThumbnailHolder thumbHolder;

				@Override
				protected Bitmap doInBackground(ThumbnailHolder... params)
				{
					// The holder is kept for onPostExecute, which runs on the UI thread.
					thumbHolder = params[0];

					// Cache lookup by file name: an existing thumbnail is decoded as is; otherwise
					// one is made at thumbSize and saved as a JPEG at quality 60 for later visits.
					File thumbNail = new File(thumbnailDir, image.getName());
					Bitmap bitmap;
					if (thumbNail.exists())
					{
						bitmap = FileUtils.decodeBitmapFile(thumbNail.getAbsolutePath());
					}
					else
					{
						bitmap = GraphicsUtils.decodeThumbnail(image.getAbsolutePath(), thumbSize);

						FileUtils.saveBitmapAsJpeg(thumbNail.getAbsolutePath(), bitmap, 60);

						DebugLog.logError(logTag, "Thumbnail created for " + thumbNail.getAbsolutePath());
					}

					return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap bitmap)
				{
					super.onPostExecute(bitmap);
					// A cell rebound to another position meanwhile keeps its newer thumbnail.
					if (bitmap != null && thumbHolder.position == position)
					{
						thumbHolder.imageView.setImageBitmap(bitmap);
					}
				}
			}.execute(holder);

			return convertView;
		}

	}

	/**
	 * Views of one grid cell, stored as the cell's tag so a recycled cell skips findViewById, plus
	 * the position the cell is bound to.
	 */
	class ThumbnailHolder
	{
		ImageView imageView;
		CheckBox checkBox;
		int position;
	}

	/**
	 * Toggles select mode and rebuilds the adapter so every cell rebinds with its checkbox shown
	 * or hidden, keeping the first visible position. Leaving select mode clears every selection
	 * and hides the select-all button.
	 */
	public void select(View view)
	{
		if (gridView == null)
		{
			return;
		}
		selectMode = !selectMode;

		int selection = gridView.getFirstVisiblePosition();

		gridView = (GridView) findViewById(Ids.PhoneImageGrid);
		thumbnailAdapter = new ThumbnailAdapter();
		gridView.setAdapter(thumbnailAdapter);
		gridView.setSelection(selection);
		ImageButton buttonSelectAll = (ImageButton) findViewById(Ids.buttonSelectAll);
		if (selectMode == false)
		{
			selectedCount = 0;
			for (int i = 0; i < selected.length; i++)
			{
				selected[i] = false;
			}
			buttonSelectAll.setVisibility(View.GONE);
		}
		else
		{
			buttonSelectAll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turns select mode on, marks every image and sets selectedCount to the list size, then
	 * rebuilds the adapter as select does so the checkboxes appear checked.
	 */
	public void selectAll(View view)
	{
		if (gridView == null)
		{
			return;
		}
		selectMode = true;
		selectedCount = selected.length;
		for (int i = 0; i < selected.length; i++)
		{
			selected[i] = true;
		}
		int selection = gridView.getFirstVisiblePosition();
		gridView = (GridView) findViewById(Ids.PhoneImageGrid);
		thumbnailAdapter = new ThumbnailAdapter();
		gridView.setAdapter(thumbnailAdapter);
		gridView.setSelection(selection);
	}

	/**
	 * Returns early when there is no grid or no selection. Otherwise a background task builds URIs
	 * for the selected images and opens an ACTION_SEND_MULTIPLE chooser, with the progress bar
	 * shown meanwhile.
	 */
	public void share(View view)
	{
		if (gridView == null)
		{
			return;
		}
		if (selectedCount <= 0)
		{
			Toast.makeText(GalleryActivity.this, StringResources.no_photo_selected, Toast.LENGTH_SHORT).show();
			return;
		}

		new AsyncTask<Void, Void, Void>()
		{
			String errorMessage = null;

			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

					final ArrayList<Uri> shareData = buildShareUris();

					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareData);
					shareIntent.setType("image/*");
					// Lets the receiving app read the URIs.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(shareIntent, ResourceStrings.getString(StringResources.share_photos)));
				}
				catch (Exception e)
				{
					// The message is shown as a toast in onPostExecute, on the UI thread.
					errorMessage = e.getMessage();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				if (errorMessage != null)
				{
					Toast.makeText(GalleryActivity.this, ResourceStrings.getString(StringResources.error) + ": " + errorMessage, Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}

			@Override
			protected void onPreExecute()
			{
				progressBar.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}
		}.execute();

	}

	/**
	 * Same flow as share, but the intent has type message/rfc822 and empty address, subject and
	 * text, which steers the chooser toward mail apps.
	 */
	public void email(View view)
	{
		if (gridView == null)
		{
			return;
		}
		if (selectedCount <= 0)
		{
			Toast.makeText(GalleryActivity.this, StringResources.no_photo_selected, Toast.LENGTH_SHORT).show();
			return;
		}

		new AsyncTask<Void, Void, Void>()
		{
			String errorMessage = null;

			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
					final ArrayList<Uri> shareData = buildShareUris();

					shareIntent.putExtra(Intent.EXTRA_EMAIL, "");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
					shareIntent.putExtra(Intent.EXTRA_TEXT, "");
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareData);
					shareIntent.setType("message/rfc822");
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					try
					{
						startActivity(Intent.createChooser(shareIntent, ResourceStrings.getString(StringResources.email) + "..."));
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(getBaseContext(), ResourceStrings.getString(StringResources.email_not_available), Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					errorMessage = e.getMessage();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				if (errorMessage != null)
				{
					Toast.makeText(GalleryActivity.this, ResourceStrings.getString(StringResources.error) + ": " + errorMessage, Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}

			@Override
			protected void onPreExecute()
			{
				progressBar.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}
		}.execute();

	}

	/**
	 * Empties the cache folder first, so copies from an earlier share do not pile up. For each
	 * selected image it adds a FileProvider URI under authorities on API 24 and up, or a file URI
	 * below that. With a document tree, the image is first copied by name into the cache and the
	 * copy is shared instead.
	 */
	private ArrayList<Uri> buildShareUris() throws IOException
	{
		File cacheFile;
		File cacheDirectory = getCacheDir();
		File[] cacheFiles = cacheDirectory.listFiles();
		for (int i = 0; i < cacheFiles.length; i++)
		{
			cacheFiles[i].delete();
		}

		ArrayList<Uri> shareData = new ArrayList<Uri>();
		if (images != null)
		{
			for (int i = 0; i < images.size(); i++)
			{
				if (!selected[i])
				{
					continue;
				}
				File f;
				f = images.get(i);
				// Images behind a document URI are copied into the cache before sharing
				if (useDirectoryUri)
				{
					cacheFile = new File(cacheDirectory, images.get(i).getName());
					FileUtils.copyUriToFile(documentDir.findFile(images.get(i).getName()), cacheFile, getContentResolver());
					f = cacheFile;
				}
				Uri uri;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					uri = FileProvider.getUriForFile(this, authorities, f);
				}
				else
				{
					uri = Uri.fromFile(f);
				}
				shareData.add(uri);
			}
		}

		return shareData;
	}

	/**
	 * Asks for confirmation with the selected count in the message, then deletes on a background
	 * task.
	 */
	public void delete(View view)
	{
		if (gridView == null)
		{
			return;
		}
		if (selectedCount <= 0)
		{
			Toast.makeText(GalleryActivity.this, StringResources.no_photo_selected, Toast.LENGTH_SHORT).show();
			return;
		}

		MessageDialogs dialogs = new MessageDialogs(this);
		String title = null;
		// The text "13" in the string resource is replaced by selectedCount.
		String message = ResourceStrings.getString(StringResources.delete_multiple_photos).replace("13", "" + selectedCount);
		String ok = ResourceStrings.getString(android.R.string.ok);
		String cancel = ResourceStrings.getString(android.R.string.cancel);
		dialogs.showChoice(title, message, ok, cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// A delete that is already running ignores the confirmation.
				if (deleting)
				{
					return;
				}

				new AsyncTask<Void, Void, Void>()
				{
					private HashSet<File> toRemove = new HashSet<File>();

					@Override
					protected Void doInBackground(Void... params)
					{
						if (images != null)
						{
							for (int i = 0; i < images.size(); i++)
							{
								if (!selected[i])
								{
									continue;
								}
								// The MediaStore row is found by the file's full path and removed, so
								// other apps' galleries stop listing the image.
								String mediaId = findMediaId(images.get(i).getAbsolutePath());

								if (mediaId != null)
								{
									// The string id is parsed to a long and appended to the
									// external images URI to address that single row.
									Uri mediaUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(mediaId));
									getContentResolver().delete(mediaUri, null, null);
								}

								// With a document tree the file is found by name in documentDir;
								// otherwise the File is deleted directly.
								if (useDirectoryUri)
								{
									DocumentFile f = documentDir.findFile(images.get(i).getName());
									if (f.exists())
									{
										f.delete();
									}
								}
								else
								{
									images.get(i).delete();
								}
								// Each deleted image is collected for onPostExecute and unmarked
								// here.
								toRemove.add(images.get(i));
								selected[i] = false;
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result)
					{
						super.onPostExecute(result);
						progressBar.setVisibility(View.GONE);
						// Removal happens here on the UI thread, where the grid reads images and
						// selected, and after the worker's index loop, so its indices stay valid.
						for (File f : toRemove)
						{
							images.remove(f);
						}
						// The list has shrunk, so a fresh array of the new size is allocated, empty
						// too, so that select all counts no photo that is gone.
						selected = new boolean[images.size()];
						selectedCount = 0;
						thumbnailAdapter.notifyDataSetChanged();
						// Clearing the flag re-enables delete and the back button.
						deleting = false;
					}

					@Override
					protected void onPreExecute()
					{
						deleting = true;
						progressBar.setVisibility(View.VISIBLE);
						super.onPreExecute();
					}
				}.execute();
			}
		});
	}

	/**
	 * Prunes the thumbnail cache before the activity closes.
	 */
	@Override
	public void finish()
	{
		deleteUnusedFiles();
		super.finish();
	}

	// Removes cached thumbnails whose image is no longer in the list
	private void deleteUnusedFiles(){
		// Thumbnails and images share file names, so a thumbnail survives only if an image of the
		// same name is still listed; with images null, every thumbnail is removed.
		int i;
		HashSet<String> imageNames = new HashSet<String>();
		for(i=0;images != null && i< images.size();i++){
			imageNames.add(images.get(i).getName());
		}
		
		File[] thumbnailFiles = thumbnailDir.listFiles();
		for(i=0; thumbnailFiles != null && i<thumbnailFiles.length;i++){
			if(!imageNames.contains(thumbnailFiles[i].getName())){
				thumbnailFiles[i].delete();
				DebugLog.logError(logTag, thumbnailFiles[i].getAbsolutePath() + "deleted.");
			}
		}
	}
	
	/**
	 * Returns the MediaStore _ID of the image at the given path as a string, or null when the
	 * query finds no row.
	 */
	private String findMediaId(String imagePath)
	{
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { MediaStore.Images.Media._ID };
		// Matches _DATA with the whole path, so an image of the same name in another folder is
		// not found; returns the first match only.
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + " = ?", new String[] { imagePath }, null);
		while (cursor.moveToNext())
		{
			String mediaId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			cursor.close();
			return mediaId;
		}
		return null;
	}

	/**
	 * Back is ignored while a delete is running, so the activity stays open until the task
	 * finishes.
	 */
	@Override
	public void onBackPressed()
	{
		if (!deleting)
		{
			super.onBackPressed();
		}
	}

}
