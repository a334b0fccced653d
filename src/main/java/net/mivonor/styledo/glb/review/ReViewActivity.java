/*
 * Shows reviews and, before the review list header rating bar receives its contents, adds a
 * "postscript_rating_processed" value rounded to a half step. Every contents call still goes on to
 * the superclass, so other views are unaffected.
 */
package net.mivonor.styledo.glb.review;

import android.os.Bundle;

import java.util.HashMap;

import net.mivonor.components.CButton;
import net.mivonor.components.CRatingBar;
import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.styletalk.PostingConfiguration;

/**
 * <pre>
 * ReViewActivity Class
 * </pre>
 */
public class ReViewActivity extends PostingConfiguration {

    CButton button;
    CRatingBar ratingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ratingBar = (CRatingBar) getNamedComponent("review_rating_bar");
    }

    @Override
    public boolean onInterceptSetContents(ComponentView view, Object contents) {

        // Only the header rating bar named "review_listview_header_rating" is touched; the local
        // ratingBar shadows the field set in onCreate.
        if (view instanceof CRatingBar && view.getName().equals("review_listview_header_rating")) {

            CRatingBar ratingBar = (CRatingBar) view;
            HashMap hashMap = (HashMap) contents;

            if (hashMap != null && hashMap.containsKey("postscript_rating")) {
                try {
                    float rating = Float.parseFloat(String.valueOf(hashMap.get("postscript_rating")));

                    // Fraction below 0.3 rounds down, 0.3 up to 0.8 gives a half, and the rest,
                    // including exactly 0, takes the ceiling. For example, 3.2 gives 3, 3.6 gives
                    // 3.5 and 3.9 gives 4.
                    int floorRating = (int) Math.floor(rating);
                    int roundRating = (int) Math.ceil(rating);
                    double compareRating = rating - floorRating;

                    // 소수점 이하 값에 따라 0.5 단위로 보정
                    if (0 < compareRating && 0.3 > compareRating) {
                        // An Integer is stored here and in the ceiling branch, but a Float in the
                        // half-step branch.
                        hashMap.put("postscript_rating_processed", floorRating);
                    } else if (0.3 <= compareRating && 0.8 > compareRating) {
                        hashMap.put("postscript_rating_processed", floorRating + 0.5f);
                    } else {
                        hashMap.put("postscript_rating_processed", roundRating);
                    }
                } catch (Throwable e) {
                    // An unparsable rating leaves no processed key in the map.
                    e.printStackTrace();
                }
            }
        }

        return super.onInterceptSetContents(view, contents);
    }

}
