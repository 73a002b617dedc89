/*
 * A video search result row that, when tapped, opens the file at filePath with whatever video
 * viewer the system picks. init inflates the layout, looks up the title, artist, cover and header
 * views and sets fixed header text. The click path reads only filePath.
 */
package com.qihoo.globalsearch.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;

public class VideoCard extends RelativeLayout implements View.OnClickListener{

    TextView title;
    TextView artist, headerView;

    ImageView coverView;

    /**
     * Read by onClick as a local file path; the click does nothing while it is null or empty.
     */
    String filePath;

    public VideoCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public VideoCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        inflate(context, R.layout.video_card, this);

        title = (TextView) findViewById(R.id.title);
        artist = (TextView) findViewById(R.id.artist);
        coverView = (ImageView) findViewById(R.id.cover);
        headerView = (TextView) findViewById(R.id.card_header);
        headerView.setText("视频");

        setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + filePath), "video/*");
            getContext().startActivity(intent);
        }


    }
}
