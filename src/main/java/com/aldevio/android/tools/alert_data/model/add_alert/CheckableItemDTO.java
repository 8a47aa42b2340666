package com.aldevio.android.tools.alert_data.model.add_alert;

/**
 * One row of a checklist: an id, its text and whether it is checked.
 */
public class CheckableItemDTO {
    private int id;
    private String itemText;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
