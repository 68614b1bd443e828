/*
 * Shows a portrait-only help screen listing twelve design-screen actions, each row pairing a
 * string with an icon, above an underlined text that can open a tutorial video. onCreate sets the
 * layout, attaches HelpMenuAdapter to the list and underlines the video text before calling
 * setupViews. The adapter builds each row from a fixed position-to-text-and-icon switch. viewVideo
 * takes a View, which gives it the shape of a click handler; this class does not call it.
 */
package com.garretra.youspeedometer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.aaspeedometer.AAActivity;
import com.garretra.aaspeedometer.R;
import app.resources.text.ResourceStrings;

public class DesignHelpActivity extends AAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_help);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ListView listViewMenu = (ListView)findViewById(R.id.listViewHelp);
        listViewMenu.setAdapter(new HelpMenuAdapter());
        TextView textViewWatchVideo = (TextView)findViewById(R.id.textViewWatchVideo);
        // Wrapping the string in u tags and passing it through Html.fromHtml yields underlined
        // text; any markup characters inside the string are interpreted as HTML too.
        textViewWatchVideo.setText(Html.fromHtml("<u>"+ ResourceStrings.getString(R.string.watch_tutorial_video)+"</u>"));
        setupViews();
    }

    /**
     * Declared as an inner class so its constructor can call the enclosing activity's
     * getSystemService for an inflater.
     */
    public class HelpMenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public HelpMenuAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count is fixed and must stay in step with cases 0 to 11 in getView; a new row
            // needs both a new case and a higher count.
            return 12;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no data besides their index, so the position serves as both item and id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, whatever convertView holds; with a null parent,
            // the layout parameters on the row's XML root are not applied.
            convertView = inflater.inflate(R.layout.about_menu_item,null);
            ImageView imageMenu = (ImageView)convertView.findViewById(R.id.imageMenu);;
            TextView textViewName =   (TextView)convertView.findViewById(R.id.textViewName);

            // Each position picks one string and one drawable, e.g. position 4 gives the
            // send_to_back text with the send-back icon.
            switch(position)
            {
                case 0:
                    textViewName.setText(ResourceStrings.getString(R.string.show_menu));
                    imageMenu.setImageResource(R.drawable.ic_down_arrow);
                    break;
                case 1:
                    textViewName.setText(ResourceStrings.getString(R.string.hide_menu));
                    imageMenu.setImageResource(R.drawable.ic_up_arrow);
                    break;
                case 2:
                    textViewName.setText(ResourceStrings.getString(R.string.add_component));
                    imageMenu.setImageResource(R.drawable.ic_add);
                    break;
                case 3:
                    textViewName.setText(ResourceStrings.getString(R.string.delete_component));
                    imageMenu.setImageResource(R.drawable.ic_cross);
                    break;
                case 4:
                    textViewName.setText(ResourceStrings.getString(R.string.send_to_back));
                    imageMenu.setImageResource(R.drawable.ic_send_back);
                    break;
                case 5:
                    textViewName.setText(ResourceStrings.getString(R.string.settings));
                    imageMenu.setImageResource(R.drawable.ic_settings2);
                    break;
                case 6:
                    textViewName.setText(ResourceStrings.getString(R.string.preview_speedometer));
                    imageMenu.setImageResource(R.drawable.ic_preview);
                    break;
                case 7:
                    textViewName.setText(ResourceStrings.getString(R.string.save_changes));
                    imageMenu.setImageResource(R.drawable.ic_save);
                    break;
                case 8:
                    textViewName.setText(ResourceStrings.getString(R.string.change_orientation));
                    imageMenu.setImageResource(R.drawable.ic_rotation);
                    break;
                case 9:
                    textViewName.setText(ResourceStrings.getString(R.string.open_speedometer));
                    imageMenu.setImageResource(R.drawable.ic_file_folder);
                    break;
                case 10:
                    textViewName.setText(ResourceStrings.getString(R.string.new_speedometer));
                    imageMenu.setImageResource(R.drawable.ic_add_file);
                    break;
                case 11:
                    textViewName.setText(ResourceStrings.getString(R.string.delete_speedometer));
                    imageMenu.setImageResource(R.drawable.ic_delete_file);
                    break;
                default:
                    textViewName.setText("");
                    imageMenu.setImageResource(R.drawable.ic_up_arrow);
                    break;
            }
            return convertView;
        }
    }

    /**
     * Opens a fixed web address with ACTION_VIEW and leaves the choice of app to the system;
     * startActivity throws ActivityNotFoundException if no installed app can view it.
     */
    public void viewVideo(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/QFarqbAZ6_Q"));
        startActivity(intent);
    }
}
