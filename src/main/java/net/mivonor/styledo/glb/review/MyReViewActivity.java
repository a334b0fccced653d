package net.mivonor.styledo.glb.review;

import android.os.Bundle;

import net.mivonor.styledo.glb.styletalk.PostingConfiguration;

/**
 * <pre>
 * MyReViewActivity Class
 * 나의 리뷰 관련 엑티비티
 * </pre>
 */
public class MyReViewActivity extends PostingConfiguration {

    /**
     * Adds nothing to PostingConfiguration; this override only forwards to the parent onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
