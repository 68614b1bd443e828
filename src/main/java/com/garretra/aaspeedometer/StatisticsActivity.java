/*
 * Shows the stored statistics of one recorded session, lets the user rename it, and exports its
 * track points as CSV, GPX or KML. onCreate reads the session id from the launching intent, loads
 * statistics, session and track points through DatabaseHelper, fills the text views and builds
 * exportText, a summary later reused as mail body and KML track description. Each export path
 * first asks for a format, then calls one of the three builders, which re-read the points from the
 * database. The result goes to a file path, to a document chosen through the system folder picker,
 * or to an internal temp file attached to a mail intent. exportFormat carries the chosen format
 * across the folder picker round trip, and the description text is saved as the session title on
 * back press.
 */
package com.garretra.aaspeedometer;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import app.resources.text.ResourceStrings;
import app.xml.XmlWriter;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.data.UnitConversions;
import com.garretra.aaspeedometer.model.AppConfig;
import com.garretra.aaspeedometer.model.LocationFix2;
import com.garretra.aaspeedometer.model.Session;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.SpeedSample;
import com.garretra.aaspeedometer.model.StatusInfo;
import com.garretra.middletier.ui.DialogFactory;
import com.garretra.middletier.utility.DialogUtils;
import com.garretra.middletier.utility.FileUtils;
import com.garretra.middletier.utility.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StatisticsActivity extends AAActivity {
	
	/**
	 * Format codes shared by every export path; each if/else chain tests GPX and KML first and
	 * treats any other value, an unknown one included, as CSV.
	 */
	public static int FORMAT_GPX = 1;
	public static int FORMAT_KML = 0;
	public static int FORMAT_CSV = 2;
	
	String recordDeletedMessage;
	private String sdCardUnavailableMessage;
    private String emailUnavailableMessage;
    private String exportedToMessage;
    private String exportFailedMessage;
    /**
     * Summary values for the session, loaded in onCreate; its end time also stamps exported file
     * names in exportToTrackDir and onActivityResult.
     */
    private SpeedSample statistics;
    private Session session;
    /**
     * Id read from the "sessionID" intent extra; every database query here and the id passed on to
     * TrackActivity use it.
     */
    int sessionId;
    /**
     * Absolute path of the last temp file written for mail, set just before the attachment URI is
     * built from it.
     */
    private String exportedFilePath;
    /**
     * Plain-text summary built in onCreate, one "label value" line per statistic, only when
     * statistics were found; it becomes the mail body and the KML track description.
     */
    private String exportText;
    private String timeLabel;
    private String latitudeLabel;
    private String longitudeLabel;
    private String distanceLabel;
    private String speedLabel;
    private String altitudeLabel;
    /**
     * Time of the first track view, stored in the database under "viewTrackStartDateTime" and read
     * back on later presses; isTrialExpired measures elapsed time from it.
     */
    private long viewTrackStartTime;
    /**
     * Request code for starting TrackActivity; it differs from REQUEST_CODE_SELECT_FOLDER, so
     * onActivityResult ignores results coming back from the track screen.
     */
    private int trackRequestCode = 1234;
    View deleteOptionsView;
    
    /**
     * Builds a CSV with one header row and one row per track point, in the order the database
     * returns them. Latitude and longitude keep 5 decimals; altitude, speed and distance are
     * converted to the preferred units and kept to 2 decimals. With no points the result is the
     * header line alone.
     */
    private String buildCsv() {
       DatabaseHelper mDbHelper = new DatabaseHelper(this);
       ArrayList<LocationFix2> locationFixes = mDbHelper.getTrackPoints(sessionId);
       Session mySession = mDbHelper.getSession(sessionId, 0);

       StringBuilder sb = new StringBuilder();
       // The unit labels were attached to these headers in onCreate, and the values are converted
       // to the same units.
       sb.append(timeLabel+","+latitudeLabel+","+longitudeLabel+","+altitudeLabel+","+speedLabel+","+distanceLabel+"\n");

       for(int i=0;i<locationFixes.size();i++) {
           LocationFix2 locationFix = locationFixes.get(i);
           sb.append(TimeUtils.formatDate(locationFix.getTime()) + "," +
                   TimeUtils.formatDecimals(locationFix.getLatitude(), 5) + "," +
                   TimeUtils.formatDecimals(locationFix.getLongitude(), 5) + "," +
                   TimeUtils.formatDecimals(UnitConversions.altitudeInPreferredUnit(locationFix.getAltitude()).getValue(), 2) + "," +
                   TimeUtils.formatDecimals(UnitConversions.speedInPreferredUnit(locationFix.getSpeed()).getValue(), 2) + "," +
                   TimeUtils.formatDecimals(UnitConversions.distanceInPreferredUnit(locationFix.getDistance()).getValue(), 2) + "\n");
       }
       return sb.toString();
    }
    
    /**
     * Builds a GPX 1.1 document with one track and one segment holding every point. The metadata
     * name is the stored session name, while the track name is the current text of the description
     * field, so unsaved edits are included. Coordinates and altitude use Java's default double
     * formatting and the altitude is not unit-converted, unlike the CSV; time goes through
     * TimeUtils.formatIsoUtc.
     */
    private String buildGpx() {
    	
        DatabaseHelper mDbHelper = new DatabaseHelper(this);
	    ArrayList<LocationFix2> locationFixes = mDbHelper.getTrackPoints(sessionId);
	    Session mySession = mDbHelper.getSession(sessionId, 0);
	    EditText descriptionEditText = (EditText) findViewById(R.id.editTextDescription);	    
		
	    XmlWriter gpxXmlWriter = new XmlWriter();
		 
		gpxXmlWriter.writeStartTagWithAttributes(new String[] { "gpx", "xmlns", "http://www.topografix.com/GPX/1/1", 
	    	   "version", "1.1", "creator", "aaspeedometer"
	    });
		
	    gpxXmlWriter.writeStartTag("metadata");
	    gpxXmlWriter.writeElement("name",mySession.getName());
	    gpxXmlWriter.writeEndTag("metadata");
	    
	    gpxXmlWriter.writeStartTag("trk");
	    gpxXmlWriter.writeElement("name", descriptionEditText.getText().toString());

	    gpxXmlWriter.writeStartTag("trkseg");
	    for(int i=0;i<locationFixes.size();i++) {
	        LocationFix2 locationFix = locationFixes.get(i);
	        // GPX carries the position in attributes, given here as name/value pairs after the tag
	        // name.
	        gpxXmlWriter.writeStartTagWithAttributes(new String[] { "trkpt", "lon", ""+locationFix.getLongitude(), "lat",""+locationFix.getLatitude()
	        });
	        gpxXmlWriter.writeElement("ele", ""+locationFix.getAltitude());
	        gpxXmlWriter.writeElement("time", ""+TimeUtils.formatIsoUtc(locationFix.getTime()));
	        gpxXmlWriter.writeEndTag("trkpt");
	    }
	    
	    gpxXmlWriter.writeEndTag("trkseg");
	    gpxXmlWriter.writeEndTag("trk");
	    gpxXmlWriter.writeEndTag("gpx");

        return gpxXmlWriter.toXmlString();
    }
    
    /**
     * Builds a KML Document: a named line style, start and end placemarks when there is at least
     * one point, and a track placemark whose LineString joins all points. The document name comes
     * from the description field and the track description from exportText, so onCreate must have
     * found statistics for the summary to appear.
     */
    private String buildKml() {
    	
    	DatabaseHelper mDbHelper = new DatabaseHelper(this);
	    ArrayList<LocationFix2> locationFixes = mDbHelper.getTrackPoints(sessionId);
	    Session mySession = mDbHelper.getSession(sessionId, 0);
	    EditText descriptionEditText = (EditText) findViewById(R.id.editTextDescription);
	    XmlWriter kmlXmlWriter = new XmlWriter();
		
		kmlXmlWriter.writeStartTag("Document");

		kmlXmlWriter.writeElement("name", descriptionEditText.getEditableText().toString());

        // style associated with polyline
        kmlXmlWriter.writeStartTagWithAttributes(new String[] { "Style", "id", "redLineGreenPoly"
        });
        kmlXmlWriter.writeStartTag("LineStyle");
        kmlXmlWriter.writeElement("color","7fff0000");
        kmlXmlWriter.writeElement("width","4");
        kmlXmlWriter.writeEndTag("LineStyle");
        kmlXmlWriter.writeStartTag("PolyStyle");
        kmlXmlWriter.writeElement("color","7fff0000");
        kmlXmlWriter.writeEndTag("PolyStyle");
	    kmlXmlWriter.writeEndTag("Style");

	    // placemarks to mark start and end points
        if(locationFixes.size() > 0) {
            LocationFix2 startLocationFix = locationFixes.get(0);
            // The description is wrapped in a CDATA section by hand and passed with the extra
            // false argument, the same way as the track description further down.
            String startDescription = "<![CDATA[\n";
            startDescription += ResourceStrings.getString(R.string.latitudeLabel)+": " + startLocationFix.getLatitude()+"\n";
            startDescription += ResourceStrings.getString(R.string.longitudeLabel)+": " + startLocationFix.getLongitude()+"\n";
            startDescription += "]]>";
            kmlXmlWriter.writeStartTag("Placemark");
            kmlXmlWriter.writeElement("name",ResourceStrings.getString(R.string.startPoint));
            kmlXmlWriter.writeElement("description",startDescription,false);
            kmlXmlWriter.writeStartTag("Point");
            // KML writes coordinates as longitude first, then latitude, here with no altitude.
            kmlXmlWriter.writeElement("coordinates",startLocationFix.getLongitude()+"," + startLocationFix.getLatitude());
            kmlXmlWriter.writeEndTag("Point");
            kmlXmlWriter.writeEndTag("Placemark");
            
            LocationFix2 endLocationFix = locationFixes.get(locationFixes.size() - 1);
            String endDescription = "<![CDATA[\n";
            endDescription += ResourceStrings.getString(R.string.latitudeLabel)+": " + endLocationFix.getLatitude()+"\n";
            endDescription += ResourceStrings.getString(R.string.longitudeLabel)+": " + endLocationFix.getLongitude()+"\n";
            endDescription += "]]>";
            kmlXmlWriter.writeStartTag("Placemark");
            kmlXmlWriter.writeElement("name", ResourceStrings.getString(R.string.endPoint));
            kmlXmlWriter.writeElement("description",endDescription,false);
            kmlXmlWriter.writeStartTag("Point");
            kmlXmlWriter.writeElement("coordinates",endLocationFix.getLongitude()+"," + endLocationFix.getLatitude());
            kmlXmlWriter.writeEndTag("Point");
            kmlXmlWriter.writeEndTag("Placemark");
        }

	    // placemark to contain polyline of track 
	    kmlXmlWriter.writeStartTag("Placemark");
	    kmlXmlWriter.writeElement("name", ResourceStrings.getString(R.string.track));
	    kmlXmlWriter.writeElement("description", "<![CDATA[\n"+ exportText + "]]>",false);
	    // Links the track to the Style declared above by its id; the "#" marks a reference within
	    // this same document.
	    kmlXmlWriter.writeElement("styleUrl","#redLineGreenPoly");
	    
	    StringBuffer sb = new StringBuffer();

	    // Produces space-separated "lon,lat" tuples as KML expects, with a trailing space after
	    // the last; e.g. two points give "8.5,47.3 8.6,47.4 ".
	    for(int i=0;i<locationFixes.size();i++) {
	        LocationFix2 locationFix = locationFixes.get(i);
	        sb.append(""+locationFix.getLongitude()+","+locationFix.getLatitude()+" ");
	    }
	    // polyline definition
	    kmlXmlWriter.writeStartTag("LineString");
	    kmlXmlWriter.writeElement("extrude","1");
	    kmlXmlWriter.writeElement("tessellate","1");
	    // clampToGround draws the line on the terrain, which suits tuples written without
	    // altitude.
	    kmlXmlWriter.writeElement("altitudeMode","clampToGround");
	    kmlXmlWriter.writeElement("coordinates",sb.toString());
	    kmlXmlWriter.writeEndTag("LineString");
	    kmlXmlWriter.writeEndTag("Placemark");
	    kmlXmlWriter.writeEndTag("Document");

        return kmlXmlWriter.toXmlString();     
    }

    /**
     * Removes plain files in the internal temp folder used by the mail export once they are older
     * than ten days; subfolders are left alone. Called at the end of onCreate, so an attachment
     * stays on disk long enough for a mail client to read it.
     */
    private void deleteOldTempFiles() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_REMOVED)) {

			return;
		}

		File dir = new File(this.getFilesDir(), "/temp/");
		
		if(dir.exists()==false) {
			return;
		}
		
		File[] files = dir.listFiles();
		long now = System.currentTimeMillis();
		for(int i=0;i<files.length;i++) {
			File file = files[i];
			if(file.isFile()==true) {
			    // 1000 * 60 * 60 * 24 * 10 = 864,000,000 ms, ten days, which still fits in an int.
			    if(now - file.lastModified() > 1000 * 60 * 60 * 24 * 10) {
			    	file.delete();
			    }
			}
		}
	
	}    
    
    /**
     * Format chosen in the export dialog, kept in a field because the folder picker returns
     * through onActivityResult, which needs it to pick both a file name and a builder.
     */
    private int exportFormat = FORMAT_CSV;
    
    /**
     * Asks for a format, writes the export to an internal temp file, then offers it through a mail
     * chooser with the description as subject and exportText as body. A failed write shows
     * exportFailedMessage and returns before any intent is built.
     */
    private void showEmailDialog() {
		View formatView = View.inflate(this, R.layout.export_file_format, null);
		final RadioGroup radioGroupFileFormat = (RadioGroup) formatView.findViewById(R.id.radioGroupFileFormat);
		final EditText descriptionEditText = (EditText) findViewById(R.id.editTextDescription);
		DialogUtils.showThemedDialog(this, null, ResourceStrings.getString(R.string.select_file_format),
				ResourceStrings.getString(android.R.string.ok), ResourceStrings.getString(android.R.string.cancel),
				formatView, Integer.MIN_VALUE,
				new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
				                        int which) {
						if(Environment.getExternalStorageState().equals(
								Environment.MEDIA_REMOVED)) {
							Toast.makeText(StatisticsActivity.this, sdCardUnavailableMessage, Toast.LENGTH_LONG).show();
							return;
						}						
						
						String fileName = "";
			        	// The temp folder lives in internal app storage, the same folder
			        	// deleteOldTempFiles cleans up.
			        	File tempDir = new File(StatisticsActivity.this.getFilesDir(),"/temp/");
			        	if(tempDir.exists() == false) {
			        		tempDir.mkdirs();
			        	}

			        	String tempDirectory = tempDir.getAbsolutePath();
						if(radioGroupFileFormat.getCheckedRadioButtonId() == R.id.radioGPX) {
							// Here the file name stamp comes from the current time, while
							// exportToTrackDir and the folder picker path use the session end
							// time.
							fileName = "track-export-"+TimeUtils.formatCompactDate(new Date().getTime())+".gpx";
							try {
								// A write failure is reported and no mail is offered.
								writeExportFile(tempDirectory,fileName,FORMAT_GPX);
							}catch(Exception e) {
								e.printStackTrace();
								Toast.makeText(StatisticsActivity.this, exportFailedMessage, Toast.LENGTH_LONG).show();
								return;
							}
						}else if(radioGroupFileFormat.getCheckedRadioButtonId() == R.id.radioKML) {
							fileName = "track-export-"+TimeUtils.formatCompactDate(new Date().getTime())+".kml";
							try {
								writeExportFile(tempDirectory,fileName,FORMAT_KML);
							}catch(Exception e) {
								e.printStackTrace();
								Toast.makeText(StatisticsActivity.this, exportFailedMessage, Toast.LENGTH_LONG).show();
								return;
							}
						}else {
							fileName = "track-export-"+TimeUtils.formatCompactDate(new Date().getTime())+".csv";
							try {
								writeExportFile(tempDirectory,fileName,FORMAT_CSV);
							}catch(Exception e) {
								e.printStackTrace();
								Toast.makeText(StatisticsActivity.this, exportFailedMessage, Toast.LENGTH_LONG).show();
								return;
							}							
						}
																		
						StatisticsActivity.this.exportedFilePath = new File(tempDirectory,fileName).getAbsolutePath();
						
						Intent emailIntent = new Intent(Intent.ACTION_SEND);  
						emailIntent.setType("message/rfc822");
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, descriptionEditText.getEditableText().toString());
						emailIntent.putExtra(Intent.EXTRA_TEXT, StatisticsActivity.this.exportText);
						// Lets the receiving app read the attached content URI without holding a
						// storage permission of its own.
						emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						
						if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
							if (!Settings2.appEnabled) {
								emailIntent.putExtra(Intent.EXTRA_STREAM,
										FileProvider.getUriForFile(
												StatisticsActivity.this,
												"com.garretra.speedometer.pro.fileprovider",
												new File(StatisticsActivity.this.exportedFilePath)));
							}else {
								emailIntent.putExtra(Intent.EXTRA_STREAM,
										FileProvider.getUriForFile(
												StatisticsActivity.this,
												"com.garretra.speedometer.fileprovider",
												new File(StatisticsActivity.this.exportedFilePath)));
							}
						}else {
							emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(StatisticsActivity.this.exportedFilePath)));
						}

						try {  
							// The chooser lists apps that handle the message/rfc822 type; if none
							// can, ActivityNotFoundException leads to the short toast.
							StatisticsActivity.this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));  
						}catch (ActivityNotFoundException ex) {  
							Toast.makeText(StatisticsActivity.this, emailUnavailableMessage, Toast.LENGTH_SHORT).show();
						}

					}
				}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
						
					}					
		}, R.style.AppCompatDarkEmeraldDialog);
    }    
    
    /**
     * Asks for a format and hands it either to the folder picker flow or to a direct write into
     * AppConfig.trackDataDir, chosen by the SDK_INT test in each branch.
     */
    private void showExportDialog() {
		View formatView = View.inflate(this, R.layout.export_file_format, null);
		final RadioGroup radioGroupFileFormat = (RadioGroup) formatView.findViewById(R.id.radioGroupFileFormat);
		DialogUtils.showThemedDialog(this, null, ResourceStrings.getString(R.string.select_file_format),
				ResourceStrings.getString(android.R.string.ok), ResourceStrings.getString(android.R.string.cancel),
				formatView, Integer.MIN_VALUE,
				new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
				                        int which) {
						if(radioGroupFileFormat.getCheckedRadioButtonId() == R.id.radioGPX) {

							if (Build.VERSION.SDK_INT >= 100) {
								selectFolderForExport(FORMAT_GPX);
							} else {
								exportToTrackDir(FORMAT_GPX);
							}

						}else if(radioGroupFileFormat.getCheckedRadioButtonId() == R.id.radioKML) {

							if (Build.VERSION.SDK_INT >= 100) {
								selectFolderForExport(FORMAT_KML);
							} else {
								exportToTrackDir(FORMAT_KML);
							}
							
						}else {

							if (Build.VERSION.SDK_INT >= 100) {
								selectFolderForExport(FORMAT_CSV);
							} else {
								exportToTrackDir(FORMAT_CSV);
							}


						}
					}
				}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
						
					}					
		}, R.style.AppCompatDarkEmeraldDialog);
    }    

    /**
     * Export the file in the app's default track folder.
     * @param encoding The encoding (0 = kml, 1 = gpx, 2 = csv)
     */
    private void exportToTrackDir(int encoding) {

		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_REMOVED)) {
			Toast.makeText(StatisticsActivity.this, sdCardUnavailableMessage, Toast.LENGTH_LONG).show();
			return;
		}

    	String fileName = "";
    	// AppConfig.trackDataDir is a File held in app config; its absolute path is the target
    	// folder.
    	String directory = AppConfig.trackDataDir.getAbsolutePath();
		if(encoding == FORMAT_GPX) {
			// E.g. if formatCompactDate renders the end time as S, the file is
			// "track-export-S.gpx"; exporting the same session twice in one format gives the same
			// name, and FileWriter then replaces the earlier file.
			fileName = "track-export-"+TimeUtils.formatCompactDate(statistics.getEndTime())+".gpx";
		}else if(encoding == FORMAT_KML) {
			fileName = "track-export-"+TimeUtils.formatCompactDate(statistics.getEndTime())+".kml";
		}else {
			fileName = "track-export-"+TimeUtils.formatCompactDate(statistics.getEndTime())+".csv";
		}	
		
		try {
			writeExportFile(directory,fileName,encoding);
			DialogFactory dialogFactory = new DialogFactory(this);
			// exportedToMessage holds the placeholder "XXXX", replaced here by the absolute path
			// of the written file.
			dialogFactory.createWithIcon(null, exportedToMessage.replace("XXXX",new File(directory,fileName).getAbsolutePath()), 
					ResourceStrings.getString(android.R.string.ok), R.style.AppCompatDarkEmeraldDialog);
		}catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(StatisticsActivity.this, exportFailedMessage, Toast.LENGTH_LONG).show();
		}
    	
    }

	
	/**
	 * Builds the whole export text before touching the file system, creates the folder if needed,
	 * writes the text and asks the media scanner to index the file. Exceptions from building or
	 * writing go to the caller, which shows exportFailedMessage.
	 */
	private void writeExportFile(String directory, String fileName, int fileFormat) throws IOException {
			
		String exportString = "";
		if(fileFormat == FORMAT_GPX) {
			exportString = buildGpx();
		}else if(fileFormat == FORMAT_KML) {
			exportString = buildKml();
		}else {
			exportString = buildCsv();
		}
		
		File destDir = new File(directory);
		if(destDir.exists() == false) {
			destDir.mkdirs();
		}
			
		File exportedFile = new File(destDir, fileName);
		// FileWriter uses the default charset, which on Android is UTF-8, matching the XML
		// declaration written next.
		FileWriter writer = new FileWriter(exportedFile);
		if(fileFormat == FORMAT_GPX || fileFormat == FORMAT_KML) {
			// Only the XML formats get a declaration; the CSV starts straight with its header row.
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		}
		writer.write(exportString);
		writer.close();
		
		// Scanning lets the new file show up to other apps and to computers browsing the device;
		// the empty callback means nothing waits for the scan to finish.
		MediaScannerConnection.scanFile(
				this,
				new String[] { exportedFile.getAbsolutePath() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					public void onScanCompleted(String path, Uri uri) {

					}
				});
		
	}
		
	
    
    /**
     * Request code for the folder picker, matched in onActivityResult.
     */
    static int REQUEST_CODE_SELECT_FOLDER = 1003;

	/**
	 * Prompt the user to select a folder and open it using a file picker.
	 */
	private void selectFolderForExport(int encoding) {
		// Must be set before the picker opens, because the result arrives later in
		// onActivityResult, which reads this field.
		exportFormat = encoding;
		showFolderPicker();
	}
	
	/**
	 * Writes the current exportFormat to a document URI through a file descriptor in "w" mode. IO
	 * errors are logged and passed on, so the caller shows no exported dialog.
	 */
	private void writeExportToUri(Uri uri) throws IOException {
		
		// The builder is chosen from the exportFormat field rather than a parameter, so it follows
		// the last choice made through selectFolderForExport.
		String exportString = "";
		if(exportFormat == FORMAT_GPX) {
			exportString = buildGpx();
		}else if(exportFormat == FORMAT_KML) {
			exportString = buildKml();
		}else {
			exportString = buildCsv();
		}
		try {
			// The document was just created by onActivityResult, so writing in "w" mode starts
			// from an empty file.
			ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
			FileWriter writer = new FileWriter(pfd.getFileDescriptor());
			if(exportFormat == FORMAT_GPX || exportFormat == FORMAT_KML) {
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
			}
			writer.write(exportString);
			writer.close();
			pfd.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		MediaScannerConnection.scanFile(
				this,
				new String[] { FileUtils.getFullPathFromUri(uri,this) }, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					public void onScanCompleted(String path, Uri uri) {

					}
				});		
	}

	/**
	 * Returns true only when the app start time is later than the license cutoff and more than 14
	 * days have passed since viewTrackStartTime. 60 * 60 * 24 * 14 = 1,209,600 seconds, and the
	 * elapsed milliseconds are divided by 1000 so both sides are in seconds. viewTrackStartTime
	 * must be set first, as the track button handler does.
	 */
	private boolean isTrialExpired() {
		if (!(MainActivity.getAppStartTime() > MainActivity.getLicenseCutoffTime())) {
			return false;
		}

		long timeSinceWhenDisabled = (System.currentTimeMillis() - viewTrackStartTime) / 1000L;

		if (timeSinceWhenDisabled > 60 * 60 * 24 * 14) {
			return true;
		}
		return false;
	}

	/**
	 * Shows an explanation dialog first; only OK launches ACTION_OPEN_DOCUMENT_TREE, and cancel
	 * ends the export with nothing written.
	 */
	public void showFolderPicker() {
		DialogUtils.showThemedDialog(this, null,
				getResources().getString(R.string.select_folder_next),
				getResources().getString(android.R.string.ok),
				getResources().getString(android.R.string.cancel), null,
				Integer.MIN_VALUE,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
						intent.putExtra(Intent.EXTRA_TITLE, "Select a folder");

						File initialDir = AppConfig.trackDataDir;
						if(initialDir != null) {
							// EXTRA_INITIAL_URI is only a hint for where the picker starts; here
							// it points at the app's track folder when one is set.
							intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(initialDir));
						}

						startActivityForResult(intent, REQUEST_CODE_SELECT_FOLDER);
					}

				},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}

				}, R.style.AppCompatDarkEmeraldDialog);
	}
	
	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

		// Acts only on a successful folder pick that carries data; the track screen's result, a
		// cancel or a null intent fall through untouched.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_FOLDER && data != null) {
			DocumentFile directory = DocumentFile.fromTreeUri(this, data.getData());

			String fileName = "";
			if(exportFormat == FORMAT_GPX) {
				fileName = "track-export-"+TimeUtils.formatCompactDate(statistics.getEndTime())+".gpx";
			}else if(exportFormat == FORMAT_KML) {
				fileName = "track-export-"+TimeUtils.formatCompactDate(statistics.getEndTime())+".kml";
			}else {
				fileName = "track-export-"+TimeUtils.formatCompactDate(statistics.getEndTime())+".csv";
			}

			try {
				// Creates a new document in the picked tree with a generic MIME type; any failure
				// here or while writing, a null from createFile included, ends in the catch and
				// the failure toast.
				DocumentFile mFile = directory.createFile("application/octet-stream", fileName);
				writeExportToUri(mFile.getUri());
				// The resolved path is both scanned and shown in the success dialog in place of
				// "XXXX".
				String fullPath = FileUtils.getFullPathFromUri(mFile.getUri(),this);
				FileUtils.scanMediaFile(this, fullPath);
				DialogFactory dialogFactory = new DialogFactory(this);
				dialogFactory.createWithIcon(null, exportedToMessage.replace("XXXX",fullPath),
						ResourceStrings.getString(android.R.string.ok), R.style.AppCompatDarkEmeraldDialog);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(StatisticsActivity.this, exportFailedMessage, Toast.LENGTH_LONG).show();
			}
			
		}
	}

	/**
	 * Saves the description as the session title before leaving. The helper binds it as a
	 * parameter, so it is stored as typed.
	 */
	@Override
	public void onBackPressed() {

		// The text is read before finish so the saved title matches what is on screen.
		EditText descriptionEditText = (EditText) findViewById(R.id.editTextDescription);
		String description = descriptionEditText.getText().toString();		
		
		DatabaseHelper mDbHelper = new DatabaseHelper(this);
		mDbHelper.updateSessionTitle(sessionId,description);
		
		finish();
		
		super.onBackPressed();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics);
		
	    Resources resources = getResources();
	    // Messages are read once here so later handlers and dialogs can reuse them.
	    recordDeletedMessage = resources.getString(R.string.recordDeleted);	    
	    sdCardUnavailableMessage = resources.getString(R.string.sdCardUnavailable);
	    emailUnavailableMessage = resources.getString(R.string.emailClientUnavailable);
	    exportedToMessage = resources.getString(R.string.trackDataExportedTo);
	    exportFailedMessage = resources.getString(R.string.exportUnsuccessful);
	    String rateAppMessage = resources.getString(R.string.rateAppMessage);	    
	    
	    // CSV header labels are lower-cased, and the unit labels from Settings2 are added in
	    // parentheses; e.g. a speed unit label "mph" gives the speed label followed by " (mph)".
	    timeLabel = resources.getString(R.string.timeLabel2).toLowerCase();
	    latitudeLabel = resources.getString(R.string.latitudeLabel).toLowerCase();
	    longitudeLabel = resources.getString(R.string.longitudeLabel).toLowerCase();
	    distanceLabel = resources.getString(R.string.distanceLabel2).toLowerCase()+" ("+Settings2.getLongDistanceUnitLabel()+")";
	    speedLabel = resources.getString(R.string.speedLabel2).toLowerCase()+" ("+Settings2.getSpeedUnitLabel()+")";
	    String bearingLabel = resources.getString(R.string.bearing).toLowerCase()+"*";
	    String bearingDefinition = resources.getString(R.string.bearing_definition); 
	    altitudeLabel = resources.getString(R.string.altitudeLabel).toLowerCase()+" ("+Settings2.getShortDistanceUnitLabel()+")";

	    Bundle bundle = getIntent().getExtras();
	    // A missing "sessionID" key gives getInt's default of 0.
	    sessionId = bundle.getInt("sessionID");
	    DatabaseHelper mDbHelper = new DatabaseHelper(this);
	    statistics = mDbHelper.getStatistics(sessionId);
	    session = mDbHelper.getSession(sessionId, 0);
	    // Only the null check below reads trackPoints in this class; the export builders query the
	    // points again when they run.
	    trackPoints = mDbHelper.getTrackPoints(sessionId);
	    
	    ImageButton buttonDelete = (ImageButton) findViewById(R.id.buttonDelete);

	    final ImageButton buttonViewTrack = (ImageButton) findViewById(R.id.buttonViewTrack);
		final ImageButton buttonExport = (ImageButton) findViewById(R.id.buttonExport);
		buttonExport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					showExportDialog();	    			
				}catch(Exception e) {
					e.printStackTrace();	    			
				}
				
			}
		});
		final ImageButton buttonEmail = (ImageButton) findViewById(R.id.buttonEmail);
		buttonEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					showEmailDialog();
				}catch(Exception e) {
					e.printStackTrace();	    			
				}
			}
		});
		
		// When no point list comes back, viewing, exporting and mailing are hidden, since each of
		// them works on the points.
		if(trackPoints==null) {
			buttonViewTrack.setVisibility(View.GONE);
			buttonExport.setVisibility(View.GONE);
			buttonEmail.setVisibility(View.GONE);
		}		
		
		buttonDelete.setOnClickListener(new DeleteClickListener(this, this,
                mDbHelper, buttonViewTrack, buttonExport, buttonEmail));
	    
	    // Without statistics, the text views, exportText, the description field and the view-track
	    // and summary handlers are all left unset.
	    if(statistics!=null) {
	
	        // Fixed pattern and Locale.US keep the date text identical in the UI and in exportText
	        // whatever the device locale.
	        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.US);
	
	        this.exportText = "";
	        
	        TextView textStartTime = (TextView) findViewById(R.id.textStartTime);	
	        String startTimeLabel = ResourceStrings.getString(R.string.startTimeLabel);
	        String startDateValue = dateFormat.format(new Date(statistics.getStartTime()));
	        textStartTime.setText(startTimeLabel + " " + startDateValue);
	        this.exportText += ResourceStrings.getString(R.string.startTimeLabel)+" " + startDateValue + "\n";
	        
	        TextView textEndTime = (TextView) findViewById(R.id.textEndTime);	
	        String endTimeLabel = ResourceStrings.getString(R.string.endTimeLabel); 
	        String endDateValue = dateFormat.format(new Date(statistics.getEndTime()));
	        textEndTime.setText(endTimeLabel + " " + endDateValue);
	        this.exportText += ResourceStrings.getString(R.string.endTimeLabel)+" " + endDateValue + "\n";
	        
	        
	        // Total time is end minus start; e.g. start 10:00:00 and end 11:00:00 give 3,600,000
	        // ms.
	        Long totalTimeMilliseconds = statistics.getEndTime() - statistics.getStartTime(); 
	        TextView textTotalTime = (TextView) findViewById(R.id.textTotalTime);	
	        String totalTimeLabel = ResourceStrings.getString(R.string.totalTimeLabel); 
	        String totalTimeValue = TimeUtils.formatDuration(totalTimeMilliseconds);
	        textTotalTime.setText(totalTimeLabel + " " + totalTimeValue);
	        this.exportText += ResourceStrings.getString(R.string.totalTimeLabel)+" " + totalTimeValue + "\n";
	        
	        TextView textStopTime = (TextView) findViewById(R.id.textStopTime);	
	        String stoppedTimeLabel = ResourceStrings.getString(R.string.stoppedTimeLabel); 
	        String stoppedTimeValue = TimeUtils.formatDuration(statistics.getStoppedTime());
	        textStopTime.setText(stoppedTimeLabel + " " + stoppedTimeValue);
	        this.exportText += ResourceStrings.getString(R.string.stoppedTimeLabel)+" " + stoppedTimeValue + "\n";
	        
	        TextView textPauseTime = (TextView) findViewById(R.id.textPauseTime);	
	        String pausedTimeLabel = ResourceStrings.getString(R.string.pausedTimeLabel); 
	        String pausedTimeValue = TimeUtils.formatDuration(statistics.getPausedTime());
	        textPauseTime.setText(pausedTimeLabel + " " + pausedTimeValue);
	        this.exportText += ResourceStrings.getString(R.string.pausedTimeLabel)+" " + pausedTimeValue + "\n";
	        
	        TextView textMovingTime = (TextView) findViewById(R.id.textMovingTime);	
	        String movingTimeLabel = ResourceStrings.getString(R.string.movingTimeLabel); 
	        // Moving time subtracts stopped and paused time from the total; with 600,000 ms
	        // stopped and 300,000 ms paused, the example above leaves 2,700,000 ms, 45 minutes.
	        String movingTimeValue = TimeUtils.formatDuration(totalTimeMilliseconds - statistics.getStoppedTime() - statistics.getPausedTime());
	        textMovingTime.setText(movingTimeLabel + " " + movingTimeValue);
	        this.exportText += ResourceStrings.getString(R.string.movingTimeLabel)+" " + movingTimeValue + "\n";
	        
	        TextView textTotalDistance = (TextView) findViewById(R.id.textTotalDistance);	
	        // Each figure is converted to the preferred unit; the StatusInfo carries both the
	        // value and the unit label printed after it.
	        StatusInfo distanceUnitConversion = UnitConversions.distanceInPreferredUnit(statistics.getDistance());
	        String totalDistanceLabel = ResourceStrings.getString(R.string.totalDistanceLabel); 

	        String distanceValue = TimeUtils.truncateDecimal(distanceUnitConversion.getValue(), 4);
	        String totalDistanceValue = distanceValue + " "+ distanceUnitConversion.getLabel();
	        textTotalDistance.setText(totalDistanceLabel + " " + totalDistanceValue);
	        this.exportText += ResourceStrings.getString(R.string.totalDistanceLabel)+" " + totalDistanceValue + "\n";
	        
	        TextView textMaxSpeed = (TextView) findViewById(R.id.textMaxSpeed);	
	        StatusInfo maxSpeedUnitConversion = UnitConversions.speedInPreferredUnit(statistics.getMaxSpeed());
	        String maxSpeedLabel = ResourceStrings.getString(R.string.maxSpeedLabel); 
	        String maxSpeedValue = TimeUtils.truncateDecimal(maxSpeedUnitConversion.getValue(), 4);
	        String maxSpeedText =  maxSpeedValue+ " "+ maxSpeedUnitConversion.getLabel();
	        textMaxSpeed.setText(maxSpeedLabel + " " + maxSpeedText);
	        this.exportText += ResourceStrings.getString(R.string.maxSpeedLabel)+" " + maxSpeedText + "\n";
	        	        
	        TextView textAvgSpeed = (TextView) findViewById(R.id.textMovingAvgSpeed);	
	        StatusInfo avgSpeedUnitConversion = UnitConversions.speedInPreferredUnit(statistics.getAvgSpeed());
	        String movingAvgSpeedLabel = ResourceStrings.getString(R.string.movingAvgSpeedLabel); 
	        String avgSpeedValue = TimeUtils.truncateDecimal(avgSpeedUnitConversion.getValue(), 4);
	        String avgSpeedText =  avgSpeedValue + " "+ avgSpeedUnitConversion.getLabel();
	        textAvgSpeed.setText(movingAvgSpeedLabel + " " + avgSpeedText);
	        this.exportText += ResourceStrings.getString(R.string.movingAvgSpeedLabel)+" " + avgSpeedText + "\n";
	        
	        TextView textOverallAvgSpeed = (TextView) findViewById(R.id.textOverallAvgSpeed);	
	        StatusInfo overallAvgSpeedUnitConversion = UnitConversions.speedInPreferredUnit(statistics.getOverallAvgSpeed());
	        String overallAvgSpeedLabel = ResourceStrings.getString(R.string.overallAvgSpeedLabel); 
	        String overallAvgSpeedValue = TimeUtils.truncateDecimal(overallAvgSpeedUnitConversion.getValue(), 4);
	        String overallAvgSpeedText = overallAvgSpeedValue + " "+ overallAvgSpeedUnitConversion.getLabel();
	        textOverallAvgSpeed.setText(overallAvgSpeedLabel + " " + overallAvgSpeedText);
	        this.exportText += ResourceStrings.getString(R.string.overallAvgSpeedLabel)+" " + overallAvgSpeedText + "\n";

			EditText descriptionEditText = (EditText) findViewById(R.id.editTextDescription);
			// Fills the field from the stored session; onBackPressed writes its text back as the
			// title.
			descriptionEditText.setText(session.getDescription());
	        
	        buttonViewTrack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
	
					DatabaseHelper mDbHelper = new DatabaseHelper(StatisticsActivity.this);
	
					// The very first track view stores the current time; later views reuse it, so
					// the trial window counts from that first press across launches.
					String viewTrackStartDateTime = mDbHelper
							.getNameValue("viewTrackStartDateTime");
	
					if (viewTrackStartDateTime == null) {
						viewTrackStartTime = System.currentTimeMillis();
	
						mDbHelper.insertNameValue("viewTrackStartDateTime", viewTrackStartTime
								+ "");
					} else {
						viewTrackStartTime = Long.parseLong(viewTrackStartDateTime);
					}
	
					// The upgrade dialog replaces the track view only when Settings2.appEnabled is
					// set and the trial has run out.
					if (Settings2.appEnabled && isTrialExpired() == true) {
	
						MainActivity.showUpgradeDialog(StatisticsActivity.this);
	
					} else {
						Intent mIntent = new Intent(getBaseContext(),
								TrackActivity.class);
						mIntent.putExtra("sessionID", sessionId);
						// Started for a result with trackRequestCode; onActivityResult only acts
						// on REQUEST_CODE_SELECT_FOLDER.
						startActivityForResult(mIntent, trackRequestCode);
					}
	
				}
			});
	
	        ImageButton buttonSummary = (ImageButton) findViewById(R.id.buttonSummary);	
	        buttonSummary.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
	    			try {
				        Intent mIntent = new Intent(getBaseContext(), SummaryActivity.class);
				        StatisticsActivity.this.startActivity(mIntent);
	    			}catch(Exception e) {
	    				e.printStackTrace();
	    			}
				}
			});
	        
	    }

		setupViews();

		// Runs on each creation, clearing temp attachments older than ten days.
		deleteOldTempFiles();
	}

	/**
	 * Points loaded once in onCreate, used to decide which buttons stay visible.
	 */
	ArrayList<LocationFix2> trackPoints;

}
