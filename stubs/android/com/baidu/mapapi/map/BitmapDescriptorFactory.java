// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: marker images from drawable resources
// (nothing is decoded: the stand-in map draws none).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
