/*
 * Drives ComponentManager and the dialog helpers inside a running MainActivity, on the local shop
 * server that OnLocalShop provides. The first test writes a template inline and lets
 * createComponent turn it into views. It waits for the table to fill from its dataUrl, then clicks
 * through a confirm dialog whose chained executes save, insert and toast, and then a row whose
 * execute opens another screen. The second test shows two dialog fragments and recreates their
 * activity to check that title, message and contents come back. find walks the view tree by text
 * for both tests.
 */
package net.mivonor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.category.CategoryMiddleActivity;
import net.mivonor.styledo.glb.main.MainActivity;
import net.mivonor.util.CustomDialogUtil;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DialogUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import shop.AppHost;
import shop.OnLocalShop;

/** The framework's job: a template becomes views, its dataUrl fills a list, its executes run. */
@RunWith(RobolectricTestRunner.class)
public class ComponentManagerTest extends OnLocalShop {

    @Test
    public void templateBecomesViewsLoadsListAndRunsExecutes() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        // ${*appID} and ${*baseUrl} are expected to be filled from the preload. ${cate_nm} and
        // ${cate_no} are filled per row from each item of the list named by dataName.
        HashMap template = DataUtil.parseJSON(("{component:'view',name:'fw',width:'full',height:'full',sort:{type:'table'},childs:["
                + "{component:'text',name:'fwTitle',text:'Shop ${*appID}',width:'full',height:'40'},"
                + "{component:'button',name:'fwAsk',text:'Ask',width:'full',height:'40',execute:{alert:'true',title:'Keep?',message:'Keep it?',"
                + " confirm:[{save:'fwKept',contents:{app:'${*appID}'}},{data:'$global/fwKept',option:{action:'insert',contents:{n:'2'}}},{toast:'true',message:'Kept'}]}},"
                + "{component:'table',name:'fwList',width:'full',height:'400',dataUrl:'${*baseUrl}/api/categories',dataName:'list',"
                + " template:[{name:'@',component:'text',text:'${cate_nm}',width:'full',height:'40',interaction:'true',execute:'@CategoryMiddle?cate_no=${cate_no}'}]}]}")
                .replace('\'', '"'));
        ComponentView box = ComponentManager.getInstance().createComponent(main, main.getRootView(), template, null, main);

        // The table's rows arrive asynchronously. Outer is one of the category names the server
        // returns, so its appearance means the list has loaded.
        host.waitUntil(() -> find((View) box, "Outer") != null, 10000);
        assertTrue(find((View) box, "Shop styledo") != null);
        // Rows are expected to stack vertically in list order, so the Tops row must end at or
        // above the top of Outer.
        assertTrue(find((View) box, "Tops").getBottom() <= find((View) box, "Outer").getTop());
        // A width of full is expected to equal the root view's width.
        assertEquals(main.getRootView().getWidth(), ((View) box).getWidth());

        ((View) main.getNamedComponent("fwAsk")).performClick();
        // Idling lets the click post its dialog before the latest dialog is looked up.
        host.idle(300);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Keep?", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(300);
        assertEquals("Kept", ShadowToast.getTextOfLatestToast());
        // The save step stores app under fwKept, then the insert on $global/fwKept adds n, so the
        // cached map is expected to hold both keys.
        assertEquals(DataUtil.parseJSON("{\"app\":\"styledo\",\"n\":\"2\"}"), ComponentManager.getInstance().getCacheData("fwKept"));

        find((View) box, "Outer").performClick();
        host.idle(300);
        // The row's execute @CategoryMiddle?cate_no=${cate_no} is expected to start
        // CategoryMiddleActivity with the query part as the queryString extra. Outer's cate_no on
        // this server is 20.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryMiddleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("cate_no=20", open.getStringExtra("queryString"));
    }

    @Test
    public void dialogsComeBackWithTheirContentsWhenTheirScreenIsRecreated() throws Exception {
        AppHost host = new AppHost();
        host.start(MainActivity.class);
        // A second MainActivity is built through Robolectric so the test holds its controller and
        // can call recreate on it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        CustomDialogUtil.buildCustomDialog(null, "option_title", DataUtil.parseJSON("{\"optNm\":\"Size\"}"), null)
                .show(screen.get().getSupportFragmentManager(), "dialog");
        // The alert takes null for its first argument and still shows with the given title and
        // message.
        DialogUtil.buildAlertDialog(null, "Sold out", "Only 2 left.").show(screen.get().getSupportFragmentManager(), "alert");
        host.idle(300);
        // recreate destroys and rebuilds the activity, so both fragments are looked up again by
        // tag on the new instance.
        screen.recreate();
        host.idle(300);
        DialogFragment dialog = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(find(dialog.getDialog().getWindow().getDecorView(), "Size") != null);
        DialogFragment alert = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("alert");
        assertEquals("Sold out", shadowOf((AlertDialog) alert.getDialog()).getTitle().toString());
        assertEquals("Only 2 left.", shadowOf((AlertDialog) alert.getDialog()).getMessage().toString());
    }

    /** The shown view (or its parent row) whose text is that text. */
    static View find(View view, String text) {
        // A hidden view's whole subtree is skipped, so only text a user could see is matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the TextView's CharSequence directly, with no toString
        // needed.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first search: the first match in child order is returned.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
