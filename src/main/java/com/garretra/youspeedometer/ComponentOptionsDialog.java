/*
 * Builds the component options dialog from one inflated layout and reports each edit through a
 * DesignListener. A colour row opens a picker seeded with that row's last colour; a choice updates
 * the row's field and swatch through the matching setter, then notifies the listener. The typeface
 * row lists asset fonts, the text row opens an InputDialog, and the checkbox reports hide-unit
 * changes. Callers set the initial values and hide rows before show, and must call
 * setDesignListener before the user makes any choice, because every callback calls it without a
 * null check.
 */
package com.garretra.youspeedometer;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.R;
import com.garretra.middletier.ui.DotView;
import com.garretra.middletier.ui.InputDialog;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.resources.text.ResourceStrings;

/**
 * The designer's options for the selected components: text colour, typeface, the text of a text
 * component, the flash colours, the graph colour and hiding the unit. The caller hides the rows
 * that do not apply; each change goes to the DesignListener at once.
 */
public class ComponentOptionsDialog {
    private final Context context;
    private final String title;
    private final View view;
    /**
     * Called from every choice with no null check, so it must be set before any row is used.
     */
    private DesignListener designListener;
    /**
     * These colour fields hold each row's current value for seeding the picker. They change only
     * through the setters, which also repaint the matching swatch.
     */
    private int textColor;
    private int startColor;
    private int endColor;
    private int graphColor;
    private String text = "";
    /**
     * Kept as a field so that setHideUnit can detach and reattach this same listener.
     */
    private final CompoundButton.OnCheckedChangeListener hideUnitListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            designListener.onHideUnitChanged(isChecked);
        }
    };

    public ComponentOptionsDialog(Context context, String title) {
        this.context = context;
        this.title = title;
        // Inflated once with no parent and reused by show; the setters write into it whether or
        // not the dialog is showing.
        view = View.inflate(context, R.layout.component_options, null);
        view.findViewById(R.id.relativeLayoutTextColor).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens on the row's current colour. The field and swatch are updated
                // before the listener is told, so the next pick starts from this colour.
                pickColor(textColor, new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        setTextColor(color);
                        designListener.onTextColorChanged(color);
                    }
                });
            }
        });
        view.findViewById(R.id.relativeLayoutStartColor).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickColor(startColor, new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        setStartColor(color);
                        designListener.onStartColorChanged(color);
                    }
                });
            }
        });
        view.findViewById(R.id.relativeLayoutEndColor).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickColor(endColor, new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        setEndColor(color);
                        designListener.onEndColorChanged(color);
                    }
                });
            }
        });
        view.findViewById(R.id.relativeLayoutGraphColor).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickColor(graphColor, new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        setGraphColor(color);
                        designListener.onGraphColorChanged(color);
                    }
                });
            }
        });
        view.findViewById(R.id.relativeLayoutTypeface).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickTypeface();
            }
        });
        view.findViewById(R.id.relativeLayoutText).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final InputDialog inputDialog = new InputDialog(ComponentOptionsDialog.this.context);
                // The current text seeds the input. Only the positive button stores the new text
                // and reports it; the cancel handler is empty, so cancelling leaves the text and
                // the listener untouched.
                inputDialog.showDialog(null, null, ResourceStrings.getString(android.R.string.ok), ResourceStrings.getString(android.R.string.cancel), text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setText(inputDialog.getInputText());
                                designListener.onTextChanged(text);
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, null, R.style.AppCompatDarkEmeraldDialog);
            }
        });
        ((CheckBox) view.findViewById(R.id.checkBoxHideUnit)).setOnCheckedChangeListener(hideUnitListener);
    }

    private void pickColor(int color, ColorPickerDialog.OnColorChangedListener listener) {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, color);
        colorPickerDialog.setOnColorChangedListener(listener);
        colorPickerDialog.setAlphaSliderVisible(false);
        colorPickerDialog.show();
    }

    /** Offers the default typeface and each font under assets/fonts. */
    private void pickTypeface() {
        final List<String> names = new ArrayList<String>();
        // Index 0 stands for the default typeface. Its label is swapped for the default-typeface
        // string while names keeps the original entry, so labels and names still match index for
        // index.
        names.add("");
        try {
            for (String name : context.getAssets().list("fonts")) names.add(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] labels = names.toArray(new String[0]);
        labels[0] = ResourceStrings.getString(R.string.default_typeface);
        new AlertDialog.Builder(context, R.style.AppCompatDarkEmeraldDialog).setItems(labels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The chosen name goes to the row and to the listener; setTypeface shows the
                // default label when the default entry was picked.
                setTypeface(names.get(which));
                designListener.onTypefaceChanged(names.get(which));
            }
        }).show();
    }

    public void setTextColor(int color) {
        textColor = color;
        ((DotView) view.findViewById(R.id.dotViewTextColor)).setColor(color);
    }

    /**
     * Only the label changes here; no typeface value is kept in this class.
     */
    public void setTypeface(String typeface) {
        ((TextView) view.findViewById(R.id.textViewTypeface)).setText(typeface == null || typeface.equals("")
                ? ResourceStrings.getString(R.string.default_typeface) : typeface);
    }

    public void setText(String text) {
        this.text = text;
        ((TextView) view.findViewById(R.id.textViewText)).setText(text);
    }

    public void setStartColor(int color) {
        startColor = color;
        ((DotView) view.findViewById(R.id.dotViewStartColor)).setColor(color);
    }

    public void setEndColor(int color) {
        endColor = color;
        ((DotView) view.findViewById(R.id.dotViewEndColor)).setColor(color);
    }

    public void setGraphColor(int color) {
        graphColor = color;
        ((DotView) view.findViewById(R.id.dotViewGraphColor)).setColor(color);
    }

    public void setHideUnit(boolean hideUnit) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxHideUnit);
        // Set without the listener, so only the user's tap reports a change.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(hideUnit);
        checkBox.setOnCheckedChangeListener(hideUnitListener);
    }

    /**
     * The hide methods use GONE, so the remaining rows close up, and no method here shows them
     * again.
     */
    public void hideTextOption() {
        view.findViewById(R.id.relativeLayoutText).setVisibility(View.GONE);
    }

    public void hideTypefaceOption() {
        view.findViewById(R.id.relativeLayoutTypeface).setVisibility(View.GONE);
    }

    public void hideFlashColorOptions() {
        view.findViewById(R.id.relativeLayoutStartColor).setVisibility(View.GONE);
        view.findViewById(R.id.relativeLayoutEndColor).setVisibility(View.GONE);
    }

    public void hideGraphColorOption() {
        view.findViewById(R.id.relativeLayoutGraphColor).setVisibility(View.GONE);
    }

    public void hideHideUnitOption() {
        view.findViewById(R.id.checkBoxHideUnit).setVisibility(View.GONE);
    }

    public void setDesignListener(DesignListener designListener) {
        this.designListener = designListener;
    }

    /**
     * Cancelling only closes the dialog: each change already reached the listener when it was
     * made, so nothing is undone.
     */
    public AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatDarkEmeraldDialog);
        builder.setCancelable(true);
        if (title != null) builder.setTitle(title);
        builder.setView(view);
        return builder.show();
    }
}
