package com.dorvivio.musicapp.model;

public final class Track {
  private long seekPosition = -1L;

  private boolean loaded = false;
  private String name;
  private String artist;
  private String image;
  private String stream;

  public final boolean isDownloadable() {
    return this.downloadable;
  }

  public final void setDownloadable(boolean d) {
    this.downloadable = d;
  }

  boolean downloadable = false;

  public final void setLicense(String s) {
    this.license = s;
  }

  public final String getLicense() {
    return this.license;
  }

  public final void markOffline() {
    this.offline = true;
  }

  public final boolean isOffline() {
    return this.offline;
  }

  String license = "unknow";

  public final String getStream() {
    return stream;
  }

  boolean offline = false;

  public final String getName() {
    return name;
  }

  public final void setArtist(String a) {
    this.artist = a;
  }

  public final void setStream(String s) {
    this.stream = s;
  }

  public final void setImage(String i) {
    this.image = i;
  }

  public final void setName(String n) {
    this.name = n;
  }

  public Track() {
    super();
    this.loaded = false;
    this.seekPosition = -1L;
  }
}
