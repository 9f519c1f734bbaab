/*
 * Plain holder for one album: its name, its image list and an image count that is set separately
 * rather than taken from the list.
 */
package com.norrifen.modifysbapp.imgscann;

import java.util.List;

public class AlbumInfo {

	public int count = 0;// 该专辑下照片数量

	public List<ImageItem> images;  //该专辑下全部照片
	
	public String name;   //专辑名称

}
