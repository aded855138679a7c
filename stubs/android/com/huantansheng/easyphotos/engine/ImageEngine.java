// Stands for EasyPhotos' ImageEngine; the system picker draws its own thumbnails, so nothing is called on it.
package com.huantansheng.easyphotos.engine;

public interface ImageEngine {
}
