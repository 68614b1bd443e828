/*
 * Lets the user back up the app's live database file (AppConfig.databaseFile) and restore it. Both
 * buttons refuse while GPSManager reports recording. Depending on SDK_INT, export either copies
 * straight to AppConfig.backupDatabaseFile or asks for a folder through the Storage Access
 * Framework; import either copies from that backup file or opens a document picker. Picker results
 * come back to onActivityResult, split by FOLDER_REQUEST_CODE and IMPORT_REQUEST_CODE. Every copy
 * moves the whole source with FileChannel.transferFrom. The message fields are filled in onCreate
 * and read later by the click listeners and copy methods.
 */
package com.garretra.aaspeedometer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.garretra.aaspeedometer.model.AppConfig;
import com.garretra.middletier.ui.DialogFactory;
import com.garretra.middletier.utility.DialogUtils;
import com.garretra.middletier.utility.FileUtils;

import app.resources.text.ResourceStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DatabaseActivity extends AAActivity {
    
    /**
     * These two request codes tell the picker results apart in onActivityResult, so they must stay
     * distinct from each other.
     */
    static int IMPORT_REQUEST_CODE = 1002;
    static int FOLDER_REQUEST_CODE = 1003;
    /**
     * Localized texts read once in onCreate. backupMissingMessage and the dataExportedTo text
     * carry the marker "XXXX", which is replaced with a file path before they are shown.
     */
    private String importFailedMessage;
    private String importSuccessMessage;
    private String exportFailedMessage;
    private String stopServiceMessage;
    private String overwriteSdMessage;
    private String importOverwriteMessage;
    private String sdUnavailableMessage;
    private String exportDialogTitle;
    private String okLabel;
    private String cancelLabel;
    private String backupMissingMessage;
    private String importDialogTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);


        // The strings must be loaded before the listeners are attached, because the listeners and
        // the copy methods read these fields.
        Resources resources = getResources();
        importFailedMessage = resources.getString(R.string.importUnsuccessful);
        importSuccessMessage = resources.getString(R.string.importSuccessful);
        stopServiceMessage = resources.getString(R.string.speedometerNeedStop2);
        overwriteSdMessage = resources.getString(R.string.overwriteDatabaseOnSD);
        importOverwriteMessage = resources.getString(R.string.overwriteDatabaseWithSD);
        sdUnavailableMessage = resources.getString(R.string.sdCardUnavailable);
        importDialogTitle = resources.getString(R.string.importDatabaseLabel);
        exportDialogTitle = resources.getString(R.string.exportDatabaseLabel);
        exportFailedMessage = resources.getString(R.string.exportUnsuccessful);
        resources.getString(R.string.exportSuccessful);
        okLabel = resources.getString(android.R.string.ok);
        cancelLabel = resources.getString(android.R.string.cancel);
        backupMissingMessage = resources.getString(R.string.backupFileNotExist);

        Button buttonExportToSD = (Button) findViewById(R.id.buttonExportDB);
        Button buttonImportFromSD = (Button) findViewById(R.id.buttonImportDB);


        buttonExportToSD.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null manager counts as not recording, so export can go ahead.
                GPSManager manager = GPSManager.getInstance();
                if (manager != null && manager.isRecording()) {
                    Toast.makeText(DatabaseActivity.this, stopServiceMessage, Toast.LENGTH_LONG).show();
                } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
                    Toast.makeText(DatabaseActivity.this, sdUnavailableMessage, Toast.LENGTH_LONG).show();
                } else {
                	// If a backup file already exists, the user must confirm overwriting it. The
                	// cancel listener is empty, so Cancel only closes the dialog. With no existing
                	// backup, export starts at once.
                	if(AppConfig.backupDatabaseFile!=null && AppConfig.backupDatabaseFile.exists()) {
                		DialogUtils.showThemedDialog(DatabaseActivity.this, exportDialogTitle,
                            overwriteSdMessage, okLabel, cancelLabel,
                            null, Integer.MIN_VALUE, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                        	    exportDatabase();                        
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, R.style.AppCompatDarkEmeraldDialog);
                	} else {
                		exportDatabase();
                	}
                } 
            }
        });
        buttonImportFromSD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Import is blocked during recording for the same reason as export: it overwrites
                // the live database file.
                GPSManager manager = GPSManager.getInstance();
                if (manager != null && manager.isRecording()) {
                    Toast.makeText(DatabaseActivity.this, stopServiceMessage, Toast.LENGTH_LONG).show();
                } else {
                    
                    // When SDK_INT is at least 100, importDatabase runs without a confirmation,
                    // and it makes its own existence and storage checks. Otherwise the user
                    // confirms here first.
                    if (Build.VERSION.SDK_INT >= 100){
                        importDatabase();
                    } else {
                        if(AppConfig.backupDatabaseFile!=null && AppConfig.backupDatabaseFile.exists()) {
                            DialogUtils.showThemedDialog(DatabaseActivity.this, importDialogTitle,
                                importOverwriteMessage, okLabel, cancelLabel,
                                null, Integer.MIN_VALUE, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    importDatabase();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, R.style.AppCompatDarkEmeraldDialog);
                        } else {
                            // The toast shows the expected backup location, with its absolute path
                            // in place of "XXXX".
                            Toast.makeText(DatabaseActivity.this, backupMissingMessage.replace("XXXX", AppConfig.backupDatabaseFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        setupViews();
    }

    /**
     * Copies the live database over the backup file in one transferFrom covering src.size() bytes.
     * It then hands the backup path to FileUtils.scanMediaFile and shows a dialog naming that
     * path. On either exception it shows the generic failure toast followed by the stack trace,
     * and returns before the success dialog.
     */
    private void exportDatabase() {
        // On this branch no copy happens here. The copy runs later in onActivityResult, once the
        // user has picked a folder.
        if (Build.VERSION.SDK_INT >= 100) {
            pickExportFolder(FOLDER_REQUEST_CODE);
            return;
        }

        // The channels are closed on the error paths too.
        try (FileChannel src = new FileInputStream(AppConfig.databaseFile).getChannel();
             FileChannel dst = new FileOutputStream(AppConfig.backupDatabaseFile).getChannel()) {
            // Opening a FileOutputStream on the backup file truncates it first, so a smaller
            // database fully replaces a larger old backup. Position 0 is the offset in the
            // destination file.
            dst.transferFrom(src, 0, src.size());

            src.close();
            dst.close();

            FileUtils.scanMediaFile(this, AppConfig.backupDatabaseFile.getAbsolutePath());
        } catch (FileNotFoundException e) {
            Toast.makeText(DatabaseActivity.this, exportFailedMessage, Toast.LENGTH_LONG).show();
            Toast.makeText(DatabaseActivity.this, Log.getStackTraceString(e), Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            Toast.makeText(DatabaseActivity.this, exportFailedMessage, Toast.LENGTH_LONG).show();
            Toast.makeText(DatabaseActivity.this, Log.getStackTraceString(e), Toast.LENGTH_LONG).show();
            return;
        }

        // Reached only when the copy did not throw. For example, a backup at
        // /sdcard/x/aaspeedomter.db puts that path into the dataExportedTo text.
        new DialogFactory(DatabaseActivity.this)
                .createWithIcon(null,
                        getResources().getString(R.string.dataExportedTo).replace("XXXX", AppConfig.backupDatabaseFile.getAbsolutePath()),
                        ResourceStrings.getString(android.R.string.ok), R.style.AppCompatDarkEmeraldDialog);
    }

    /**
     * Overwrites the live database with the backup file. The checks run in order: the backup
     * exists, storage is not MEDIA_REMOVED, and on Android R and later the file is readable. Each
     * failed check shows a toast and returns. An unreadable file instead switches to the document
     * picker.
     */
    private void importDatabase() {

        if (!AppConfig.backupDatabaseFile.exists()) {
            Toast.makeText(DatabaseActivity.this, backupMissingMessage.replace("XXXX", AppConfig.backupDatabaseFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
            return;
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
            Toast.makeText(DatabaseActivity.this, sdUnavailableMessage, Toast.LENGTH_LONG).show();
            return;
        }

        // When canRead reports false on R or later, the user picks the file with
        // ACTION_OPEN_DOCUMENT, and onActivityResult does the copy under IMPORT_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            if ( !AppConfig.backupDatabaseFile.canRead()){
                pickImportFile();
                return;
            }
        }

 

        try {
            FileChannel src = new FileInputStream(AppConfig.backupDatabaseFile).getChannel();
            FileChannel dst = new FileOutputStream(AppConfig.databaseFile).getChannel();
            // The live database file is truncated when its output stream opens. A failure after
            // that point can leave it partly written, and only the failure toasts report it.
            dst.transferFrom(src, 0, src.size());

            src.close();
            dst.close();

        } catch (FileNotFoundException e) {
            Toast.makeText(DatabaseActivity.this, importFailedMessage, Toast.LENGTH_LONG).show();
            Toast.makeText(DatabaseActivity.this, Log.getStackTraceString(e), Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            Toast.makeText(DatabaseActivity.this, importFailedMessage, Toast.LENGTH_LONG).show();
            Toast.makeText(DatabaseActivity.this, Log.getStackTraceString(e), Toast.LENGTH_LONG).show();
            return;
        }

        // Shown only after both channels closed without an exception.
        Toast.makeText(DatabaseActivity.this, importSuccessMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the live database to a content URI opened in "wt" mode, so a longer file it replaces
     * is cut to the new length. Errors show a stack-trace toast and return false, so callers show
     * the exported dialog only on success.
     */
    private boolean copyDatabaseTo(Uri uri){
        try {
            ParcelFileDescriptor pfd = this.getContentResolver().
                    openFileDescriptor(uri, "wt");
            FileOutputStream fileOutputStream =
                    new FileOutputStream(pfd.getFileDescriptor());
            FileChannel src = new FileInputStream(AppConfig.databaseFile).getChannel();
            FileChannel dst = fileOutputStream.getChannel();
            // transferFrom writes at offset 0 of the descriptor's file and reads the source from
            // its current position, which is the start of a freshly opened stream.
            dst.transferFrom(src, 0, src.size());

            src.close();
            dst.close();
            pfd.close();

        } catch (FileNotFoundException e) {

            Toast.makeText(DatabaseActivity.this, Log.getStackTraceString(e), Toast.LENGTH_LONG).show();
            return false;
        } catch (IOException e) {
            Toast.makeText(DatabaseActivity.this, Log.getStackTraceString(e), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * First shows an explanation dialog. Only its OK button launches the folder picker, with the
     * given request code, so the chosen tree comes back to onActivityResult. exportDatabase passes
     * FOLDER_REQUEST_CODE.
     */
    public void pickExportFolder(int requestCode) {
        DialogUtils.showThemedDialog(DatabaseActivity.this, null,
                getResources().getString(R.string.select_folder_next), okLabel, cancelLabel,
                null, Integer.MIN_VALUE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.putExtra(Intent.EXTRA_TITLE,
                        getResources().getString(R.string.select_folder));
                // EXTRA_INITIAL_URI asks the picker to open in the backup folder. It is added only
                // when backupDir is set, because Uri.fromFile needs a File.
                if (AppConfig.backupDir != null) {
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                            Uri.fromFile(AppConfig.backupDir));
                }
                startActivityForResult(intent, requestCode);
            }
        },
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, R.style.AppCompatDarkEmeraldDialog);
    }


    public void pickImportFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, "aaspeedomter.db");
        // The picker is pointed at the existing backup file only when there is one.
        if (AppConfig.backupDatabaseFile != null && AppConfig.backupDatabaseFile.exists()) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                    Uri.fromFile(AppConfig.backupDatabaseFile));
        }
        startActivityForResult(intent, IMPORT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns another result code, and it is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == IMPORT_REQUEST_CODE){
                 if (data != null) {

                    // The picked document is accepted only if its display name contains
                    // "aaspeedomter.db", the same spelling export writes. For example,
                    // "aaspeedomter.db (1)" passes and "backup.db" gets the select_db_file dialog.
                    DocumentFile importDB = DocumentFile.fromSingleUri(this, data.getData());
                    if (importDB == null || !importDB.exists() ||
                            !importDB.getName().contains("aaspeedomter.db")){

                        new DialogFactory(DatabaseActivity.this).createWithIcon(null,
                            getResources().getString(R.string.select_db_file),
                            ResourceStrings.getString(android.R.string.ok), R.style.AppCompatDarkEmeraldDialog);

                        return;
                    }


                     // Opens the picked document read-only through the content resolver and copies
                     // it over the live database file. The output stream truncates that file
                     // first.
                     try {
                         ParcelFileDescriptor pfd =
                                 getContentResolver().
                                         openFileDescriptor(importDB.getUri(), "r");
                         FileInputStream fileInputStream =
                                 new FileInputStream(pfd.getFileDescriptor());
                         FileChannel src =
                                 fileInputStream.getChannel();

                         FileChannel dst =
                                 new FileOutputStream(AppConfig.databaseFile).getChannel();
                         dst.transferFrom(src, 0, src.size());

                         src.close();
                         dst.close();
                         pfd.close();

                     } catch (FileNotFoundException e) {
                         Toast.makeText(DatabaseActivity.this, importFailedMessage, Toast.LENGTH_LONG).show();
                         Toast.makeText(DatabaseActivity.this, Log.getStackTraceString(e), Toast.LENGTH_LONG).show();
                         return;
                     } catch (IOException e) {
                         Toast.makeText(DatabaseActivity.this, importFailedMessage, Toast.LENGTH_LONG).show();
                         Toast.makeText(DatabaseActivity.this, Log.getStackTraceString(e), Toast.LENGTH_LONG).show();
                         return;
                     }

                     Toast.makeText(DatabaseActivity.this, importSuccessMessage, Toast.LENGTH_LONG).show();
                }

            }
            else if (requestCode == FOLDER_REQUEST_CODE) {

                // Only the read and write grant bits are kept from the result flags, because
                // takePersistableUriPermission accepts just those. If taking the grant throws, a
                // toast is shown and nothing is exported.
                if (data != null) {
                    // Keep access to the picked folder.
                    final int takeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);
                    } catch (Exception e) {
                        Toast.makeText(DatabaseActivity.this, "permission not granted", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // findFile matches the exact display name, so an existing export in the chosen
                    // folder leads to the overwrite prompt.
                    DocumentFile pickedDir = DocumentFile.fromTreeUri(DatabaseActivity.this, data.getData());
                    DocumentFile existingDatabase = pickedDir.findFile("aaspeedomter.db");
                    if (existingDatabase != null && existingDatabase.exists()) {
                        // The same lookup is repeated into a final local so the OK listener can
                        // use it.
                        final DocumentFile existingDB = pickedDir.findFile("aaspeedomter.db");
                        DialogUtils.showThemedDialog(DatabaseActivity.this, exportDialogTitle,
                                overwriteSdMessage, okLabel, cancelLabel,
                                null, Integer.MIN_VALUE, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If copyDatabaseTo fails it has already shown the stack-trace
                                // toast, so the method just returns. On success the document URI
                                // is turned into a file path for the media scan and the exported
                                // dialog.
                                if (!copyDatabaseTo(existingDB.getUri())) return;
                                String path = FileUtils.getFullPathFromUri(existingDB.getUri(),
                                        DatabaseActivity.this);
                                FileUtils.scanMediaFile(DatabaseActivity.this, path);
                                new DialogFactory(DatabaseActivity.this)
                                        .createWithIcon(null,
                                                getResources().getString(R.string.dataExportedTo).replace("XXXX", path),
                                                ResourceStrings.getString(android.R.string.ok), R.style.AppCompatDarkEmeraldDialog);
                            }
                        },
                          new DialogInterface.OnClickListener() {
                            @Override
                          public void onClick(DialogInterface dialog, int which) {
                          }
                        }, R.style.AppCompatDarkEmeraldDialog);


                    } else {
                        // With no existing export in the folder, a new document with that name is
                        // created and filled without asking.
                        DocumentFile newFileSD = pickedDir.createFile("application/octet-stream", "aaspeedomter.db");
                        if (!copyDatabaseTo(newFileSD.getUri())) return;
                        String path = FileUtils.getFullPathFromUri(newFileSD.getUri(), DatabaseActivity.this);
                        FileUtils.scanMediaFile(DatabaseActivity.this, path);
                        new DialogFactory(DatabaseActivity.this)
                                .createWithIcon(null,
                                        getResources().getString(R.string.dataExportedTo).replace("XXXX", path),
                                        ResourceStrings.getString(android.R.string.ok), R.style.AppCompatDarkEmeraldDialog);
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {

        // Closes this screen and returns to the previous one.
        finish();
        super.onBackPressed();
    }
}
