/*
 * Holds a second reply shape with message fields (msg, retcode, status, message), one Designer
 * record and four typed lists; getters return the stored field and five of the nine fields also
 * have setters. The remaining four (brands, status, message, categorys) have no setter in this
 * class.
 */
package com.calrirex.bean;

import java.util.ArrayList;

//第二个版本的response
public class ResponseURL2 {
    private String msg;
    private String retcode;
    private ArrayList<BrandBean> brands;
    private String status;
    /**
     * userInfo is typed Designer here, whereas Response types its userInfo as UserInfo, so code
     * reading both reply shapes must handle the field with different types.
     */
    private Designer userInfo;
    private String message;
    private ArrayList<FindBuildingCategoryBean> categorys;
    private ArrayList<Gather> pagesList;
    /**
     * type is a list of ListType here, while Response uses the same name for a String-to-String
     * map.
     */
    private ArrayList<ListType> type;

    public ArrayList<ListType> getType() {
        return type;
    }

    public void setType(ArrayList<ListType> type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRetcode() {
        return retcode;
    }

    public void setRetcode(String retcode) {
        this.retcode = retcode;
    }

    public ArrayList<Gather> getPagesList() {
        return pagesList;
    }

    public void setPagesList(ArrayList<Gather> pagesList) {
        this.pagesList = pagesList;
    }

    public ArrayList<BrandBean> getBrands() {
        return brands;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<FindBuildingCategoryBean> getCategorys() {
        return categorys;
    }

    public Designer getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Designer userInfo) {
        this.userInfo = userInfo;
    }
}
