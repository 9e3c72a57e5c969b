/*
 * Decodes a GIF stream once in the constructor, then on each draw shows the frame for the elapsed
 * time, centred in the view, and requests another draw.
 */
package com.solbenix.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

public class GIF_Web_View
        extends View
{


    public Movie           mMovie;
    /**
     * Uptime in milliseconds of the first draw; zero means the animation has not started.
     */
    public long            mMoviestart;

    public GIF_Web_View(Context pContext ,InputStream pStream)
    {
        super(pContext);
        mMovie = Movie.decodeStream(pStream);
    }

    @Override
    public void onDraw(Canvas pCanvas)
    {
        pCanvas.drawColor(Color.TRANSPARENT);
        super.onDraw(pCanvas);
        long now=android.os.SystemClock.uptimeMillis();

        if(mMoviestart == 0) {   // first time
           mMoviestart = now;
        }

        // still images report a duration of 0
        int duration = mMovie.duration();
        // Elapsed time wraps by the duration, so 2500 ms into a 1000 ms GIF shows time 500.
        int relTime = duration > 0 ? (int)((now - mMoviestart) % duration) : 0;
        mMovie.setTime(relTime);
        mMovie.draw(pCanvas, getWidth()/2 - mMovie.width() /2, getHeight()/2 - mMovie.height()/2);
        // Without this request the view would only show one frame.
        this.invalidate();
    }

}
