package com.ixvarex.catpunch.game.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Timer;
import java.util.TimerTask;

public class CatObject {

    private CatHandObject catHand;
    private CatBodyObject catBody;
    private Bitmap imageCatBodySmile;
    private Timer smileTimer;

    public CatObject(CatHandObject catHand, CatBodyObject catBody, Bitmap imageCatBodySmile) {
        this.catHand = catHand;
        this.catBody = catBody;
        this.imageCatBodySmile = imageCatBodySmile;
    }

    public void update(Canvas canvas) {
        catHand.update(canvas);
        catBody.update(canvas);
    }

    public void punch() {
        catHand.punch();
        catBody.punch();
    }

    /**
     * Shows the smile for 2000 ms. The reset runs on the Timer's own thread, and a punch in
     * between restores the default sooner. A new smile cancels the earlier one's reset.
     */
    public void setSmile() {
        catBody.setBitmap(imageCatBodySmile);
        if (smileTimer != null) smileTimer.cancel();
        smileTimer = new Timer();
        smileTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                catBody.resetBitmap();
            }
        }, 2000);
    }
}
