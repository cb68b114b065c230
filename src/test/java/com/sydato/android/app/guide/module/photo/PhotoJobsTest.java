package com.sydato.android.app.guide.module.photo;

import static com.sydato.android.TestSupport.serverGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.TestGuides;
import com.sydato.android.TestSupport;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.PhotoCaptionActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A photo album from the server, the gallery with report and share, and uploading a photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with a freshly reset database whatever the
        // previous test stored.
        GuidebookDatabase.resetDb();
    }

    /** An album nobody has added to is empty; an album with two photos shows both; a third one after a refresh. */
    @Test
    public void albumThumbnailsAndRefresh() throws Exception {
        TestGuides.createAndDownload(5411, "ph.photo.beach", "Beach Days", "Newport");
        // Both photos go to album 9; album 8 is never given one, which the empty check below
        // relies on.
        serverPhoto("ph.photo.beach", 9, "Sunrise");
        serverPhoto("ph.photo.beach", 9, "Sunset");

        // Album 8 has no photos, so its empty view must be shown.
        AlbumActivity empty = open("gb://guide/5411/album/8");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());

        // The title query parameter is accepted alongside the album id; the grid holds the two
        // photos posted above.
        AlbumActivity album = open("gb://guide/5411/album/9?title=Snaps");
        GridView grid = (GridView) album.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Moonrise reaches the server only after the album has loaded, so the grid still holds two
        // until refresh reloads it.
        serverPhoto("ph.photo.beach", 9, "Moonrise");
        album.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.refresh));
        // Polled through waitFor rather than asserted at once, since the count reaches 3 only
        // after the reload.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);
    }

    /** A thumbnail opens the gallery at that photo; swipe on; report (first backing out of it), then share. */
    @Test
    public void galleryReportAndShare() throws Exception {
        TestGuides.createAndDownload(5421, "ph.photo.dunes", "Dune Days", "Newport");
        serverPhoto("ph.photo.dunes", 9, "Sunrise");
        // The id returned for Sunset is used later to match the reported photo and the shared
        // link.
        long sunset = serverPhoto("ph.photo.dunes", 9, "Sunset");

        AlbumActivity album = open("gb://guide/5421/album/9");
        GridView grid = (GridView) album.findViewById(R.id.grid);
        // Position 1 is the second thumbnail; the caption check below shows the grid keeps upload
        // order, Sunrise then Sunset.
        shadowOf(grid).performItemClick(1);
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, next).setup().get();
        TextView caption = (TextView) gallery.findViewById(R.id.caption);
        assertEquals("Sunset", caption.getText().toString());
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Paging to item 0 must update the same caption view to the first photo.
        assertEquals("Sunrise", caption.getText().toString());
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(1);

        // The pager was moved back to item 1 just before, so report and share act on Sunset.
        gallery.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.report));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The first report dialog was answered with its negative button; the count of exactly one
        // reported photo below shows that backing out reported nothing.
        gallery.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.report));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> gallery.getString(R.string.GALLERY_PHOTO_REPORTED).equals(ShadowToast.getTextOfLatestToast()));
        String stored = serverGet("/guides/ph.photo.dunes/photos/?album=9");
        assertTrue(stored, stored.contains("\"id\":" + sunset + ",\"album\":9,"));
        // Counts occurrences: splitting on the marker gives one more piece than there are matches,
        // and the limit -1 keeps trailing empty pieces so a marker at the very end still counts;
        // one match gives 2 pieces, so 1.
        assertEquals(1, stored.split("\"reported\":true", -1).length - 1);

        gallery.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.share));
        // The started intent carries the actual share intent in its EXTRA_INTENT extra, and that
        // inner intent is what gets checked.
        Intent shared = (Intent) shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must link the file named by Sunset's id; for id 42 that is
        // /photos/42.jpg.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).contains("/photos/" + sunset + ".jpg"));
        assertTrue(shared.getStringExtra(Intent.EXTRA_SUBJECT).contains("Dune Days"));
    }

    /** "add photo" lets the user pick one (the first pick is cancelled), write a caption and upload it to the album. */
    @Test
    public void uploadPhotoWithCaption() throws Exception {
        TestGuides.createAndDownload(5431, "ph.photo.cliff", "Cliff Days", "Newport");
        serverPhoto("ph.photo.cliff", 9, "Sunrise");

        AlbumActivity album = open("gb://guide/5431/album/9?upload=true");
        GridView grid = (GridView) album.findViewById(R.id.grid);
        assertEquals(1, grid.getAdapter().getCount());
        ShadowActivity shadow = shadowOf(album);
        // The upload item starts a picker for a result, which is expected to be an ACTION_CHOOSER
        // intent.
        album.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.upload));
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // Handing back RESULT_CANCELED with no data must start nothing further, such as the
        // caption screen.
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadow.getNextStartedActivityForResult());

        album.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.upload));
        picker = shadow.getNextStartedActivityForResult().intent;
        // A real 60 by 40 PNG is written to the app cache so the picked file URI points at a
        // decodable image.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "harbour.png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent captionIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PhotoCaptionActivity.class.getName(), captionIntent.getComponent().getClassName());

        ActivityController<PhotoCaptionActivity> caption = Robolectric.buildActivity(PhotoCaptionActivity.class, captionIntent).setup();
        ((EditText) caption.get().findViewById(R.id.captionText)).setText("Harbour at noon");
        caption.get().findViewById(R.id.uploadButton).performClick();
        TestSupport.waitFor(() -> caption.get().isFinishing());
        // Robolectric does not pass results between separately built activities, so the caption
        // screen's result code and intent are handed back to the album by hand; the grid is then
        // expected to grow to two.
        shadow.receiveResult(captionIntent, shadowOf(caption.get()).getResultCode(), shadowOf(caption.get()).getResultIntent());
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        // The caption typed on the caption screen must be stored with the photo on the server.
        assertTrue(serverGet("/guides/ph.photo.cliff/photos/?album=9").contains("\"caption\":\"Harbour at noon\""));
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static AlbumActivity open(String gbUri) throws Exception {
        // Returns once the album's progress view is no longer visible, so the grid or empty view
        // can be read.
        return TestGuides.openLink(gbUri, AlbumActivity.class, album -> album.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
    }

    /** Another visitor's photo, uploaded straight to the server; gives its id. */
    private static long serverPhoto(String pi, int album, String caption) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The image goes under the field name imgFile, with caption and album as further fields.
        String answer = TestSupport.serverUpload("/guides/" + pi + "/photos/upload/", "imgFile", "p.png", png.toByteArray(),
            "caption", caption, "album", String.valueOf(album));
        // Pulls the id out of the reply. (?s) lets the dot cross line breaks, and the greedy
        // leading .* makes it take the last "id": in the reply. A reply with no id is left
        // unchanged, and parseLong then throws.
        return Long.parseLong(answer.replaceAll("(?s).*\"id\":(\\d+).*", "$1"));
    }
}
