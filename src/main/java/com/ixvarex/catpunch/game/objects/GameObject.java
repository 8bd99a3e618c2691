package com.ixvarex.catpunch.game.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Something drawn on the game surface: a bitmap drawn into a destination rect that move sets.
 * When move leaves the rect unset, the bitmap covers the whole canvas.
 */
public abstract class GameObject {

    private Bitmap bitmap;
    private int width;
    private int height;
    private Rect destRect = new Rect();

    public GameObject(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public abstract void move(Canvas canvas);

    public void update(Canvas canvas) {
        move(canvas);
        if (destRect.isEmpty()) {
            destRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        canvas.drawBitmap(bitmap, null, destRect, null);
    }

    public Rect getDestRect() {
        return destRect;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
