/*
 * Lets the user browse from a root directory and returns the absolute path of one chosen file.
 * Intent extras supply the extension filter, title, button labels and an optional root.
 * loadDirectory rebuilds the shared files list and a new FileAdapter whenever the directory
 * changes. The item, back and select handlers read and update currentDirectory, selectedFile and
 * the select button's enabled state. Select returns RESULT_OK with EXTRA_SELECTED_FILE; cancel
 * returns RESULT_CANCELED.
 */
package com.garretra.middletier.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.Drawables;
import app.resources.Ids;
import app.resources.Layout;
import com.garretra.middletier.utility.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class SelectFileActivity extends Activity 
{
	public static String EXTRA_EXTENSION = "extension";
	public static String EXTRA_SELECTED_FILE = "selectedFile";
	public static String EXTRA_TITLE = "title";
	public static String EXTRA_SELECT_LABEL = "select";
	public static String EXTRA_CANCEL_LABEL = "cancel";
	/**
	 * The back button hides when currentDirectory equals this string, so browsing stops at it when
	 * the path strings match.
	 */
	public static String EXTRA_ROOT_DIRECTORY = "root directory";
	private String currentDirectory;
	private ListView fileListView;
	private String rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String extensionFilter = null;
	private ArrayList<File> files;
	private File selectedFile;
	
	private void loadDirectory(String directory)
	{
		File f = new File(directory);
		// listFiles returns null when the path is not a readable directory, which lists as empty.
		File[] fileArray = f.listFiles();
		if (fileArray == null) fileArray = new File[0];
		
		// The array is sorted before filtering, so entries are added in name order.
		FileUtils.sortByName(fileArray);
		
		files = new ArrayList();
		
		for (int i=0; i<fileArray.length; i++)
		{
			// skip directories whose path contains a dot
			if (fileArray[i].isDirectory() && fileArray[i].getAbsolutePath().indexOf(".")<0)
			{
				// Because the whole absolute path is tested, a dot in any ancestor, as in
				// /storage/a.b/x, drops every subdirectory below it.
				files.add(fileArray[i]);
			} else if (!fileArray[i].isDirectory())
			{
				if (extensionFilter != null)
				{
					// The filter is compared case-insensitively with the result of
					// FileUtils.getFileExtension; when no filter is set, every file is listed.
					if(FileUtils.getFileExtension(fileArray[i].getAbsolutePath()).equalsIgnoreCase(extensionFilter))
					{
						files.add(fileArray[i]);
					}
				} else
				{
					files.add(fileArray[i]);
				}
			}
		}
		
		// A new adapter on each load makes the list read the freshly built files list.
		FileAdapter adapter = new FileAdapter();
		fileListView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Layout.activity_select_file);
		extensionFilter = getIntent().getExtras().getString(EXTRA_EXTENSION);
		
		String title = getIntent().getExtras().getString(EXTRA_TITLE);
		String selectLabel = getIntent().getExtras().getString(EXTRA_SELECT_LABEL);
		String cancelLabel = getIntent().getExtras().getString(EXTRA_CANCEL_LABEL);
		rootDirectory = getIntent().getExtras().getString(EXTRA_ROOT_DIRECTORY);
		
		if (rootDirectory == null)
		{
			rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		
		final TextView titleView = (TextView) this.findViewById(Ids.textViewFileName);
		TextView selectView = (TextView) this.findViewById(Ids.textViewSelect);
		final ImageButton backButton = (ImageButton) this.findViewById(Ids.imageButtonBack);
		final Button selectButton = (Button) this.findViewById(Ids.selectBtn);
		Button cancelButton = (Button) this.findViewById(Ids.cancelBtn);
		
		selectView.setText(title);
		selectButton.setText(selectLabel);
		cancelButton.setText(cancelLabel);
		
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Steps one level up via getParent; at the filesystem root getParent is null and
				// the current directory stays unchanged.
				File f = new File(currentDirectory);
				String prevDirectory = f.getParent();
				
				if (prevDirectory != null)
				{
					currentDirectory = prevDirectory;
					loadDirectory(currentDirectory);
					titleView.setText(currentDirectory);
					if (currentDirectory.equals(rootDirectory))
					{
						backButton.setVisibility(View.GONE);
					}
				}
				// Going back clears any file choice, so select stays disabled until a file is
				// tapped again.
				selectButton.setEnabled(false);
			}
			
		});
		// Browsing starts at the root, so there is nothing to go back to yet.
		backButton.setVisibility(View.GONE);
		
		currentDirectory = rootDirectory;
		titleView.setText(currentDirectory);
		
		fileListView = (ListView) findViewById(Ids.fileListView);
		loadDirectory(currentDirectory);
		fileListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions index files directly, because the adapter's rows map one to one onto
				// that list.
				selectedFile = files.get(position);
				if (selectedFile.isDirectory())
				{
					currentDirectory = selectedFile.getAbsolutePath();
					titleView.setText(currentDirectory);
					loadDirectory(currentDirectory);
					backButton.setVisibility(View.VISIBLE);
					selectButton.setEnabled(false);
				} else
				{
					titleView.setText(selectedFile.getAbsolutePath());
					// Only tapping a file enables select, so selectedFile holds a file whenever
					// select can be clicked.
					selectButton.setEnabled(true);
				}
			}
		});
		
		selectButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent();
				i.putExtra(EXTRA_SELECTED_FILE, selectedFile.getAbsolutePath());
				setResult(RESULT_OK, i);
				finish();
							}
		});
		cancelButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ 
				Intent i = new Intent();
				setResult(RESULT_CANCELED, i);
				finish();
			}
		});
		
		selectButton.setEnabled(false);
	}
	
	public class FileAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		
		public FileAdapter()
		{
			this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount()
		{
			return files.size();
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
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call, so each row keeps the layout's default image
			// unless the entry is a file.
			View v = inflater.inflate(Layout.folder_item, null);
			
			TextView textView = (TextView) v.findViewById(Ids.textViewFolderName);
			textView.setText(files.get(position).getName());
			
			if (files.get(position).isFile())
			{
				ImageView imageView = (ImageView) v.findViewById(Ids.folderImage);
				imageView.setImageResource(Drawables.ic_file);
			}
			
			return v;
		}
	}
}
