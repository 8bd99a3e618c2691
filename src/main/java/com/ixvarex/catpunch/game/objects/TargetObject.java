/*
 * Draws a target bitmap that swings like a pendulum about the top center of the canvas between -75
 * and +75 degrees, and is hittable within 20 degrees of vertical. Each pass beyond an end counts
 * as a lap. A NORMAL or SPECIAL target posts GameScreen.updateLife(true) to the UI thread after
 * two laps and is replaced. A FAKE is replaced silently after one lap. The context must be the
 * GameScreen activity.
 */
package com.ixvarex.catpunch.game.objects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixvarex.catpunch.screen.GameScreen;

import java.util.ArrayList;
import java.util.Random;

public class TargetObject extends GameObject {

    public static enum TargetType {NORMAL, FAKE, SPECIAL}

    public static final float INITIAL_ROTATE_INCREMENT = 3;
    private final float INCREASING_ROTATE_INCREMENT = 0.2f;
    private final float MAX_ROTATION_ANGLE = 75;
    private final float HITTABLE_ROTATION_ANGLE = 20;
    private float angle;
    private float rotateIncrement;
    private boolean reverse = false;
    private Matrix matrix;
    private Paint paint;
    private boolean isTargetAreaTurnedOn = false;
    private TargetType targetType = TargetType.NORMAL;
    private Random random;
    private Bitmap bitmapNormal;
    private Bitmap bitmapSpecial;
    private ArrayList<Bitmap> bitmapsFake;
    private int oneLap = 0;
    private Context context;

    /**
     * bitmaps needs at least six entries: index 3 is the special image and 1, 2, 4 and 5 are the
     * fakes. The normal image is the bitmap argument.
     */
    public TargetObject(Bitmap bitmap, int width, int height, boolean isTargetAreaTurnedOn, Bitmap[] bitmaps, Context context) {
        super(bitmap, width, height);
        setRotateIncrement(INITIAL_ROTATE_INCREMENT);
        matrix = new Matrix();

        this.isTargetAreaTurnedOn = isTargetAreaTurnedOn;
        if (isTargetAreaTurnedOn) {
            // The paint exists only when the target-area flag is set, and update() uses it only
            // under the same flag.
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.RED);
        }
        random = new Random();
        bitmapNormal = bitmap;
        bitmapsFake = new ArrayList<>();
        bitmapsFake.add(bitmaps[1]);
        bitmapsFake.add(bitmaps[2]);
        bitmapsFake.add(bitmaps[4]);
        bitmapsFake.add(bitmaps[5]);
        bitmapSpecial = bitmaps[3];
        initAngle();
        this.context = context;
    }

    private void initAngle() {
        // Values 51..99 (49 of 100) start at +75 swinging toward negative. The rest start at -75
        // swinging toward positive.
        if (random.nextInt(100) > 50) {
            angle = MAX_ROTATION_ANGLE;
            reverse = false;
        } else {
            angle = MAX_ROTATION_ANGLE * -1;
            reverse = true;
        }
    }

    @Override
    public void update(Canvas canvas) {
        float point = ((float) canvas.getWidth() - getWidth()) / 2;
        // Centers the bitmap horizontally and lifts it by 2% of its height. The rotation is
        // applied after this translation.
        matrix.setTranslate(point, getHeight() * -0.02f);
        if (reverse) {
            angle += getRotateIncrement();
            if (angle > MAX_ROTATION_ANGLE) {
                reverse = false;
                oneLap++;
            }
        } else {
            angle -= getRotateIncrement();
            // At the initial step of 3 degrees, the first swing from +75 past -75 takes 51 frames,
            // ending at -78. The return past +75 takes 52 more, so two laps take 103 frames.
            if (angle < (MAX_ROTATION_ANGLE * -1)) {
                reverse = true;
                oneLap++;
            }
        }

        if (targetType != TargetType.FAKE) {
            if (oneLap >= 2) {
                ((Activity) context).runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           ((GameScreen) context).updateLife(true);
                                                       }
                                                   }
                );
                changeTargetType();
            }
        } else {
            if (oneLap >= 1) {
                changeTargetType();
            }
        }
        // Uses the angle after any type change above, so a replaced target is drawn at its new
        // start angle.
        matrix.postRotate(angle, canvas.getWidth() / 2f, 0);
        canvas.drawBitmap(getBitmap(), matrix, null);

        if (isTargetAreaTurnedOn) {
            if (isHittable()) {
                paint.setColor(Color.GREEN);
            } else {
                paint.setColor(Color.RED);
            }
            Rect rect = new Rect();
            // Debug box: half the bitmap width wide and centered on the canvas. It starts 40% down
            // the bitmap height and is half that height tall.
            rect.left = (int) (canvas.getWidth() / 2f - getWidth() / 4f);
            rect.right = rect.left + getWidth() / 2;
            rect.top = (int) (getHeight() / 2f - getHeight() * 0.1);
            rect.bottom = rect.top + getHeight() / 2;
            canvas.drawRect(rect, paint);
        }
    }

    private void increaseSpeed() {
        // The step grows by 0.2 only when angle plus step is below 20. Example: a change at angle
        // 10 with step 3 gives 13, so the step becomes 3.2. A change at the positive end, with the
        // angle above 75, leaves it unchanged.
        if (angle + getRotateIncrement() < HITTABLE_ROTATION_ANGLE) {
            setRotateIncrement(getRotateIncrement() + INCREASING_ROTATE_INCREMENT);
        }
    }

    @Override
    public void move(Canvas canvas) {

    }

    public float getRotateIncrement() {
        return rotateIncrement;
    }

    public void setRotateIncrement(float rotateIncrement) {
        this.rotateIncrement = rotateIncrement;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public boolean isHittable() {
        return Math.abs(angle) <= HITTABLE_ROTATION_ANGLE;
    }

    /**
     * increaseSpeed() runs before initAngle(), so the speed check sees the angle at the moment of
     * the change.
     */
    public void changeTargetType() {
        oneLap = 0;
        increaseSpeed();
        reverse = false;
        initAngle();
        int randomInt = random.nextInt(100);
        // 0..59 gives NORMAL (60%), 60..79 SPECIAL (20%) and 80..99 FAKE (20%). A fake's image is
        // chosen uniformly from the four.
        if (randomInt >= 0 && randomInt < 60) {
            setTargetType(TargetType.NORMAL);
            setBitmap(bitmapNormal);
        } else if (randomInt >= 60 && randomInt < 80) {
            setTargetType(TargetType.SPECIAL);
            setBitmap(bitmapSpecial);
        } else {
            setTargetType(TargetType.FAKE);
            setBitmap(bitmapsFake.get(random.nextInt(bitmapsFake.size())));
        }
    }

    public TargetType getTargetType() {
        return targetType;
    }

    public void setTargetType(TargetType targetType) {
        this.targetType = targetType;
    }
}
