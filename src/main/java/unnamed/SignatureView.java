/*
 * Records the passenger's finger strokes into one Path and draws them over a white background. An
 * earlier signature bitmap, if one is set, is stretched over the whole view and drawn first, so
 * the new strokes appear on top of it. Each touch gesture adds to the same path, so all strokes
 * since the last clear stay on screen.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * A white pad the passenger signs on with a finger. A signature saved before can be shown under
 * the new strokes with setBitmap; clear wipes both.
 */
public class SignatureView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Rect bounds = new Rect();
    private Bitmap bitmap;

    public SignatureView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 5 dp wide, scaled by screen density; for example, density 2.0 gives 10
        // pixels.
        paint.setStrokeWidth(5 * context.getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void clear() {
        bitmap = null;
        path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // The bounds object is reused on every draw, and it stretches the bitmap to whatever
            // size the view has now.
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
        // The path is drawn after the bitmap so that the new strokes stay visible on top of the
        // old signature.
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move event can batch several earlier touch points; joining each one keeps fast
                // strokes smooth instead of cutting corners between events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                break;
            default:
                // Returning true for ACTION_DOWN is what makes the view receive the move and up
                // events of that gesture; other actions are left unhandled.
                return false;
        }
        invalidate();
        return true;
    }
}
