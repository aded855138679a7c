/*
 * Pairs a bitmap with its position in the original picture's order.
 */
package com.talrafen.mojian.bean;

import android.graphics.Bitmap;

public class ImagePiece {
	public int index = 0;//索引，相对照片的原顺顺序
	public Bitmap bitmap = null;
}
