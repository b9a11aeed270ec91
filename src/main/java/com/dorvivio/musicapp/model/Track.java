/*
 * Mutable track record that the search tasks fill field by field through setters. It carries
 * display data, a stream URL, a license string, and download and offline flags.
 */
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

  public final void setDownloadable(boolean downloadable) {
    this.downloadable = downloadable;
  }

  boolean downloadable = false;

  public final void setLicense(String license) {
    this.license = license;
  }

  public final String getLicense() {
    return this.license;
  }

  /**
   * The change is one-way: no method clears the flag, so a track marked offline stays offline.
   */
  public final void markOffline() {
    this.offline = true;
  }

  public final boolean isOffline() {
    return this.offline;
  }

  /**
   * This default remains until setLicense is called, and setLicense stores whatever it is given,
   * null included.
   */
  String license = "unknow";

  public final String getStream() {
    return stream;
  }

  boolean offline = false;

  public final String getName() {
    return name;
  }

  public final void setArtist(String artist) {
    this.artist = artist;
  }

  public final void setStream(String stream) {
    this.stream = stream;
  }

  public final void setImage(String image) {
    this.image = image;
  }

  public final void setName(String name) {
    this.name = name;
  }
}
