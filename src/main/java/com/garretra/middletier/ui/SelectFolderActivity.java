/*
 * Browses directories from a root and returns the chosen directory as the "selectedDirectory"
 * extra with RESULT_OK. Intent extras control the root, whether back may climb above it, a startup
 * warning, a no-photo confirmation, a writability check and their messages. loadDirectory rebuilds
 * folderContents as sorted subdirectories followed by JPEG files from FileUtils, and FolderAdapter
 * shows them, loading JPEG thumbnails on background tasks. The back, item, create-directory and
 * select handlers share currentDirectory and call loadDirectory after changing it.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.Drawables;
import app.resources.Ids;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.Style;
import app.resources.text.ResourceStrings;
import com.garretra.middletier.utility.FileUtils;
import com.garretra.middletier.utility.GraphicsUtils;

import java.io.File;
import java.util.ArrayList;

public class SelectFolderActivity extends AppCompatActivity
{
	public static String EXTRA_ROOT_DIRECTORY = "ROOT_DIRECTORY";
	private String currentDirectory;
	private ListView directoryListView;
	private String rootDirectory;
	/**
	 * When true, the back button may go above rootDirectory, up to the filesystem root.
	 */
	private boolean allowExternalSdCard = false;
	private boolean showWarning = false;
	private boolean showNoPhotoWarning = false;
	private String noPhotoWarningMessage = "";
	private boolean writableOnly = false;
	private String notWritableMessage = "";
	private boolean showCreateDirectoryButton;
	
	private ArrayList<File> folderContents;
	/**
	 * Static, so it keeps the last value set in onCreate; it starts at 96 and onCreate replaces it
	 * with GraphicsUtils.dpToPx(48.0f).
	 */
	private static int thumbnailSize = 96;
	
	public SelectFolderActivity()
	{
		super();
		
		rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		showCreateDirectoryButton = true;
	}
	
	private void loadDirectory(String directory)
	{
		File f = new File(directory);
		File[] fileArray = f.listFiles();
		
		// listFiles returns null for an unreadable or non-directory path; both that case and an
		// empty array skip sorting and the loop, leaving only JPEG entries, if any.
		if(fileArray!=null && fileArray.length>0)
		  FileUtils.sortByName(fileArray);
		
		folderContents = new ArrayList();
		
		if(fileArray!=null && fileArray.length>0)
		{
			for (int i=0; i<fileArray.length; i++)
			{
				// skip hidden directories and directories whose path contains a dot
				if (fileArray[i].isDirectory() && fileArray[i].getAbsolutePath().indexOf(".")<0 &&
						!fileArray[i].isHidden())
				{
					// Only directories are added here; files come solely from the JPEG listing
					// below, so no other file type appears.
					folderContents.add(fileArray[i]);
				} 
			}
		}
		
		// JPEG files follow all subdirectories in the list, in the order FileUtils returns them.
		File[] imageFiles = FileUtils.listJpegFilesNewestFirst(f);
		
		if(imageFiles!=null && imageFiles.length>0)
		{
			for(int i=0;i<imageFiles.length;i++)
			{
				folderContents.add(imageFiles[i]);
			}
		}
		
		FolderAdapter adapter = new FolderAdapter();
		directoryListView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Layout.activity_select_folder);
		getSupportActionBar().hide();
		
        // On API 21 and above the window draws the status bar background, so the status bar color
        // set next can take effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(0xff59d9a4);
        }
		
		if(getIntent().getExtras()!=null)
		{
			String dir = getIntent().getExtras().getString(EXTRA_ROOT_DIRECTORY);
			// A missing or empty root extra keeps the external storage root set in the
			// constructor.
			if(dir!=null && !dir.equals(""))
			  rootDirectory = dir;
		}
		
		allowExternalSdCard = getIntent().getBooleanExtra("allowExternalSdCard", false);
		// Unlike the other flags, the warning defaults to on when the extra is missing.
		showWarning = getIntent().getBooleanExtra("showWarning",true);
		showNoPhotoWarning = getIntent().getBooleanExtra("showNoPhotoWarning", false);
		noPhotoWarningMessage = getIntent().getStringExtra("showNoPhotoWarningMessage");
				
		writableOnly = getIntent().getBooleanExtra("writableOnly",false);
		notWritableMessage = getIntent().getStringExtra("notWritableMessage");
		
		showCreateDirectoryButton = getIntent().getBooleanExtra("showCreateDirectoryButton", true);
		showCreateDirectoryButton=true;
				
		final TextView titleView = (TextView) this.findViewById(Ids.textViewFolderName);
		
		final ImageButton backButton = (ImageButton) this.findViewById(Ids.imageButtonBack);
		
		final ImageButton addDirectoryButton = (ImageButton) this.findViewById(Ids.imageButtonAddDirectory);
		if(!showCreateDirectoryButton)
		{
			addDirectoryButton.setVisibility(View.GONE);
		}
				
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				File f = new File(currentDirectory);
				String prevDirectory = f.getParent();
				
				if (prevDirectory != null)
				{
					currentDirectory = prevDirectory;
					loadDirectory(currentDirectory);
					titleView.setText(currentDirectory);
					
					// With allowExternalSdCard the button stays visible at every level; otherwise
					// it hides once the path string equals rootDirectory.
					if(allowExternalSdCard)
					{
						backButton.setVisibility(View.VISIBLE);
					} else
					{
						if (currentDirectory.equals(rootDirectory))
						{
							backButton.setVisibility(View.GONE);
						}
					}
				}
			}
			
		});
				
		addDirectoryButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				final InputDialog inputDialog = new InputDialog(SelectFolderActivity.this);
								
				inputDialog
				.showDialog(
					ResourceStrings.getString(StringResources.create_directory),
					ResourceStrings.getString(StringResources.enter_directory_name),
					ResourceStrings.getString(android.R.string.ok),
					ResourceStrings.getString(android.R.string.cancel),
					"",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String inputString = inputDialog.getInputText();
							String trimString = inputString.trim();
							
							if(trimString==null || trimString.length()==0)
							{
								//do nothing;
							} else
							{
								String parent = currentDirectory;
								// The untrimmed input is appended and doubled slashes collapse:
								// currentDirectory "/" with "pics" gives "//pics", then "/pics".
								String fullPath = (parent+"/"+inputString).replace("//", "/");
								
								//create new directory;
								File dir = new File(fullPath);
								dir.mkdir();
								
								// The reload lists the new folder only if mkdir created it.
								loadDirectory(currentDirectory);
							}
						}
					},
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							//do nothing;
						}
					},
					new AlphanumericWatcher(),
					Style.AppCompatLightEmeraldDialog
				);
				
			}
		});
		
		currentDirectory = rootDirectory;
		// the back button is only shown where navigating up is allowed
		if(allowExternalSdCard)
		{
			// With allowExternalSdCard, back hides at start only when the root has no parent, that
			// is, when it is the filesystem root.
			File rd = new File(currentDirectory);
			if(rd.getParent()==null)
				backButton.setVisibility(View.GONE);
		} else
		   backButton.setVisibility(View.GONE);
		
		titleView.setText(currentDirectory);
		
		directoryListView = (ListView) findViewById(Ids.directoryListView);
		loadDirectory(currentDirectory);
		directoryListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				currentDirectory = folderContents.get(position).getAbsolutePath();
				if(!(new File(currentDirectory).isDirectory()))
					return;
				
				titleView.setText(currentDirectory);
				loadDirectory(currentDirectory);
				// Any descent leaves a level to return to, so back is shown.
				backButton.setVisibility(View.VISIBLE);
				
			}
		});
		Button selectButton = (Button) findViewById(Ids.selectBtn);
		selectButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				File dir = new File(currentDirectory); 
				// The writability check comes first; for a directory that can't be written it
				// shows notWritableMessage and returns no result.
				if(writableOnly && !dir.canWrite())
				{
					Toast.makeText(SelectFolderActivity.this, notWritableMessage, Toast.LENGTH_LONG).show();
				} else
				{
				  if(showNoPhotoWarning)
				  {
					  // When FileUtils.getLatestJpeg finds no JPEG, the result is sent only from
					  // the confirmation's positive listener.
					  if (FileUtils.getLatestJpeg(dir)==null)
					  { 
						  MessageDialogs msgDialog = new MessageDialogs(SelectFolderActivity.this);
						  msgDialog.showConfirm(null, noPhotoWarningMessage, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent();
								i.putExtra("selectedDirectory", currentDirectory);
								setResult(RESULT_OK, i);
								finish();	
							}
						  }, Style.AppCompatLightEmeraldDialog);
					  } else
					  {
						  Intent i = new Intent();
						  i.putExtra("selectedDirectory", currentDirectory);
						  setResult(RESULT_OK, i);
                          finish();  
					  }
				  } else
				  {
					  Intent i = new Intent();
					  i.putExtra("selectedDirectory", currentDirectory);
					  setResult(RESULT_OK, i);
					  finish();	
				  }
				}
			}
			
		});

		// The warning appears only when climbing above the root is blocked and showWarning is on.
		// It uses the key "SELECT_DIRECTORY_WARNING", can't be cancelled, and returns until its
		// checkbox is ticked and OK is pressed.
		if(!allowExternalSdCard)
		{
			if(showWarning)
			{
				DoNotShowAgainDialog doNotShowAgainDialog = new DoNotShowAgainDialog("SELECT_DIRECTORY_WARNING",this,false);
				doNotShowAgainDialog.setMessage(ResourceStrings.getString(StringResources.external_storage_blocked));
				doNotShowAgainDialog.show(false);
			}
		}
		
		// Runs after the first loadDirectory; thumbnail tasks read the value later, in
		// doInBackground.
		thumbnailSize = (int) GraphicsUtils.dpToPx(48.0f, this);
	}
	
	public class FolderAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		
		public FolderAdapter()
		{
			this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		
		@Override
		public boolean isEnabled(int position)
		{
			File f = folderContents.get(position);
			
			return f.isDirectory();
		}
		
		@Override
		public int getCount()
		{
			return folderContents.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			
			ViewHolder holder;
			View v;
			
			// Recycled rows reuse their holder, so the padding is applied once, when the row is
			// created.
			if(convertView==null)
			{
				holder = new ViewHolder();
				v = inflater.inflate(Layout.folder_item, null);
				holder.name = (TextView) v.findViewById(Ids.textViewFolderName);
				holder.icon =  (ImageView) v.findViewById(Ids.folderImage);
				float scale = getResources().getDisplayMetrics().density;
			    // Converts dp to pixels with rounding: at density 2.0, 15*2+0.5=30.5 gives 30, and
			    // 10*2+0.5=20.5 gives 20.
			    int dpLR =  (int) (15 * scale + 0.5f);
			    int dpTB = (int) (10 * scale + 0.5f);
			    
			    holder.icon.getRootView().setPadding(dpLR, dpTB, dpLR, dpTB);
			    holder.name.setPadding(dpTB, 0, dpTB, 0);
				
			    
				v.setTag(holder);
			} else
			{
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			
			
			// The task loads the file bound here, and its bitmap is dropped if the row has been
			// rebound to another position meanwhile.
			holder.position = position;
			final File f = folderContents.get(position);
			holder.name.setText(f.getName());
			
			if (f.isFile() && FileUtils.isJpegFile(f.getAbsolutePath()))
			{
				new AsyncTask<ViewHolder, Void, Bitmap>()
				{

					private ViewHolder target;
					
					@Override
					protected Bitmap doInBackground(ViewHolder... params) 
					{
						target = params[0];
						Bitmap bitmap = null;
						try
						{
							bitmap = FileUtils.getImageThumbnail(getContentResolver(), f.getAbsolutePath());
							// Narrow thumbnails are stretched to a square without keeping the
							// aspect ratio; for example, 64x48 becomes 96x96 when thumbnailSize is
							// 96.
							if(bitmap.getWidth()<thumbnailSize)
							{
							   bitmap = Bitmap.createScaledBitmap(bitmap, 
									   thumbnailSize, thumbnailSize, false);	
							}
						} catch(Exception e)
						{
							// If loading the thumbnail fails, bitmap stays null and onPostExecute
							// leaves the icon as it was.
							e.printStackTrace();
						}
						
						return bitmap;
					}
					
					@Override
					protected void onPostExecute(Bitmap bitmap)
					{
						super.onPostExecute(bitmap);
						if(bitmap!=null && target.position == position)
						   target.icon.setImageBitmap(bitmap);
					}
					
				}.execute(holder);
			} else
			{
				// The icon is reset because a recycled row may still show an earlier thumbnail.
				holder.icon.setImageResource(Drawables.ic_folder_light);
			}
			return v;
		}
	}
	
	/**
	 * Per-row cache of views plus the last bound position, which thumbnail tasks compare so they
	 * drop stale bitmaps.
	 */
	class ViewHolder
	{
		int position;
		ImageView icon;
		TextView name;
	}
}
