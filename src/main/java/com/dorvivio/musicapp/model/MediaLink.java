/*
 * Plain holder pairing a title and artist with a URL; the constructor leaves tag unset.
 */
package com.dorvivio.musicapp.model;

public final class MediaLink
{
    public String tag;
    public String title;
    public String artist;
    public String url;
    
    public MediaLink(String title, String artist, String url)
    {
        this.title = title;
        this.artist = artist;
        this.url = url;
    }
}
