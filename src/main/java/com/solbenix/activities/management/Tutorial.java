/*
 * Shows a five-image swipeable tutorial and relabels the skip button as finish on the last page.
 * On press, the button returns to the caller when the tutorial was opened from settings, and
 * otherwise goes on to Login.
 */
package com.solbenix.activities.management;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.solbenix.syberapp.R;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

public class Tutorial extends AppCompatActivity implements View.OnClickListener {

    public CarouselView carouselView;
    public Button skip;
    public final int[] sampleImages = {R.drawable.umer_tutorial1,
            R.drawable.umer_tutorial2,
            R.drawable.umer_tutorial3,
            R.drawable.umer_tutorial4,
            R.drawable.umer_tutorial5};
    /**
     * Stays false unless the starting intent carries a true "from_settings" extra.
     */
    public boolean fromSettings = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        Intent startIntent = getIntent();
        if (startIntent.hasExtra("from_settings")) {
            fromSettings = startIntent.getBooleanExtra("from_settings", false);
        }

        ImageListener imageListener = new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                // position stays within 0 to 4 because the page count is set from the same array's
                // length.
                imageView.setImageResource(sampleImages[position]);
            }
        };

        carouselView = findViewById(R.id.tutorialView);
        carouselView.setPageCount(sampleImages.length);
        carouselView.setImageListener(imageListener);

        skip = findViewById(R.id.skip);
        skip.setOnClickListener(this);

        carouselView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page while scrolling. With five images, the
                // label reads finish once page 4 is in place and reverts to skip as soon as the
                // user drags back toward page 3.
                if (position == (carouselView.getPageCount()-1))
                    skip.setText(getResources().getString(R.string.finish_button));
                else
                    skip.setText(getResources().getString(R.string.skip_button));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.skip) {
            // From settings, back returns to the screen that opened the tutorial. Otherwise Login
            // starts and this activity finishes, so back does not reopen the tutorial.
            if (fromSettings) {
                onBackPressed();
            }else{
                startActivity(new Intent(this, Login.class));
                finish();
            }
        }
    }


}
