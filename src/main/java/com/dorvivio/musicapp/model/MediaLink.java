package com.dorvivio.musicapp.model;

public final class MediaLink
{
    public String tag;
    public String title;
    public String artist;
    public String url;
    
    public MediaLink(String t, String a, String l)
    {
        this.title = t;
        this.artist = a;
        this.url = l;
    }
}
