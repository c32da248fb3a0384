package com.mirorix.uniona.photo;

/**
 * One picture of an item: the local file it was picked from (empty for a picture already on the
 * server) and its URL on the server once uploaded.
 */
public class ImageItem {
	public String imagePath = "";
	public String url;
}
