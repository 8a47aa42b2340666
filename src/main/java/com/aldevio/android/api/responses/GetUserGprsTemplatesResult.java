/*
 * Gson shape of the GPRS templates answer; the list is at items.user_gprs_templates.data, and any
 * missing level stays null.
 */
package com.aldevio.android.api.responses;

import com.aldevio.android.models.UserGprsTemplate;

import java.util.ArrayList;

public class GetUserGprsTemplatesResult {
    public Items items;

    public static class Items {
        public Templates user_gprs_templates;
    }

    public static class Templates {
        public ArrayList<UserGprsTemplate> data;
    }
}
