/*
 * Keeps the last-update stamps for banners and the course list as strings, and turns them into
 * Date values on request using ServerData.DATE_FORMAT.
 */
package ru.garvovex.ap076.ServerBD.ConfigJSON;

import java.util.Date;

import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.util.Utils;

public class LastUpdate {
    private String banners;
    private String courselist;


    public LastUpdate(String banners, String courselist) {
        this.banners = banners;
        this.courselist = courselist;
    }


    public String getBanners() {
        return banners;
    }

    public String getCourselist() {
        return courselist;
    }


    /**
     * Parses the string again on every call; no Date is cached.
     */
    public Date getCourselistDate() {
        return Utils.stringToDate(courselist, ServerData.DATE_FORMAT);
    }

    public Date getBannersDate() {
        return Utils.stringToDate(banners, ServerData.DATE_FORMAT);
    }
}
