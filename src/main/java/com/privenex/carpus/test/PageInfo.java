/*
 * Plain holder for one pager page's image resource and texts.
 */
package com.privenex.carpus.test;

public class PageInfo {
    public int imageRes;
    public String imageTitle;
    public String title;
    public String description;
    public String legend;
}
