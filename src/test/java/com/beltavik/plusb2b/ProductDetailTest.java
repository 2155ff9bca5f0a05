/*
 * Robolectric tests of the product detail screen and the full-screen image viewer. openProduct
 * seeds category C1, product P1 and two image rows whose paths point at PNG files in a JUnit
 * temporary folder. It then opens the category's product list, taps the first card and builds
 * ProductDescriptionActivity from the intent that tap started, so every test begins from the same
 * navigated state. The tests check prices, offers and add-to-cart, the hold-to-step quantity
 * buttons, and image paging and pinch zoom driven by hand-built multi-touch events.
 */
package com.beltavik.plusb2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beltavik.plusb2b.activities.FullImageActivity;
import com.beltavik.plusb2b.activities.OfferActivity;
import com.beltavik.plusb2b.activities.ProductDescriptionActivity;
import com.beltavik.plusb2b.activities.SplashActivity;
import com.beltavik.plusb2b.activities.SubGCP_Activity;
import com.beltavik.plusb2b.utils.DatabaseHelper;
import com.beltavik.plusb2b.utils.TouchImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so the image files
     * never outlive their test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.behindLicence();
        SplashActivity.appContext = RuntimeEnvironment.getApplication(); // as the launch leaves it
    }

    private String image(String name) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 × 20 bitmap written as PNG gives a decodable file, whose path goes into an SPI
            // row.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Paracetamol (rate 20, 10 % off, MRP 25, two images) opened from its shop-by product list. */
    private ProductDescriptionActivity openProduct() throws Exception {
        TestSupport.sql("insert into M32 (FIELD01, FIELD02, FIELD10, custid) values ('C1', 'Tablets', 'C', 'PL01')");
        TestSupport.sql("insert into M21 (FIELD01, FIELD02, FIELD07, FIELD11, FIELD12, FIELD22, FIELD64, DISCPER, prddesc)"
                + " values ('P1', 'Paracetamol 500', 1, 'G1', 'C1', 20, 25, 10, 'For fever')");
        // These two SPI rows for P1 give the two pages, dots and thumbnails counted in the tests.
        TestSupport.sql("insert into SPI (ppif00, ppif01, ppif02, ppif04) values ('P', 'P1', ?, 1)", image("a.png"));
        TestSupport.sql("insert into SPI (ppif00, ppif01, ppif02, ppif04) values ('P', 'P1', ?, 2)", image("b.png"));
        Intent category = new Intent(RuntimeEnvironment.getApplication(), SubGCP_Activity.class)
                .putExtra("position1", "G").putExtra("position2", "C").putExtra("position3", "P")
                .putExtra("product", "P").putExtra("FIELD01", "C1").putExtra("FIELD02", "Tablets");
        SubGCP_Activity list = Robolectric.buildActivity(SubGCP_Activity.class, category).setup().get();
        RecyclerView products = list.findViewById(R.id.rvGCP);
        TestSupport.await(() -> products.getChildCount() > 0);
        // Under Robolectric the card's click only records the started intent, so the detail
        // activity is built from that intent by hand.
        products.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        ProductDescriptionActivity detail = Robolectric.buildActivity(ProductDescriptionActivity.class, open).setup().get();
        ViewPager pager = detail.findViewById(R.id.viewPager);
        // The pager must have an adapter and at least one laid-out page before the tests tap or
        // count its children.
        TestSupport.await(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        return detail;
    }

    private static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsPricesAndImagesOpensOffersAndAddsTheChosenQuantity() throws Exception {
        ProductDescriptionActivity detail = openProduct();
        assertEquals("Paracetamol 500", text(detail, R.id.tvTabName));
        // Rate 20 less 10 % gives 18. tvPrice shows it as ₹ 18.0, with a space, while tvFinalMRP
        // shows ₹18.00 without one. MRP 25 shows as ₹25.00.
        assertEquals("\u20B9 18.0", text(detail, R.id.tvPrice));
        assertEquals("\u20B925.00", text(detail, R.id.tvMRP));
        assertEquals("\u20B918.00", text(detail, R.id.tvFinalMRP));
        assertEquals("For fever", text(detail, R.id.tvDescription));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.SliderDots)).getChildCount());

        detail.findViewById(R.id.offerview).performClick();
        // The offer view starts OfferActivity with the P1, C1 and G1 codes seeded on the product,
        // the same three extras OfferTest passes.
        Intent offers = shadowOf(detail).getNextStartedActivity();
        assertEquals(OfferActivity.class.getName(), offers.getComponent().getClassName());
        assertEquals("P1", offers.getStringExtra("prd_Code"));
        assertEquals("C1", offers.getStringExtra("Cate_Code"));
        assertEquals("G1", offers.getStringExtra("Grp_Code"));

        detail.findViewById(R.id.ivAddQty).performClick();
        detail.findViewById(R.id.ivAddQty).performClick();
        detail.findViewById(R.id.ivRemoveQty).performClick();
        // Starting at 1 with Packing 1, two + clicks and one - give 2, and the final price becomes
        // 2 × 18 = 36.00.
        assertEquals("2", text(detail, R.id.tvQty));
        assertEquals("\u20B936.00", text(detail, R.id.tvFinalMRP));
        detail.findViewById(R.id.tvAdd).performClick();
        // Adding writes exactly one ProductMaster row with OSFLAG O whose FIELD28 holds the chosen
        // quantity 2, and then finishes the detail screen.
        Cursor row = new DatabaseHelper(detail).query("select FIELD28 from ProductMaster where FIELD01 = ? and OSFLAG = 'O'", "P1");
        assertTrue(row.moveToFirst());
        assertEquals("2", row.getString(0));
        assertEquals(1, row.getCount());
        assertTrue(detail.isFinishing());
    }

    /** Holding + or - steps the quantity by one pack until release or cancel; - stops at one pack. */
    @Test
    public void holdingAQuantityButtonStepsUntilReleasedAndNotBelowOnePack() throws Exception {
        ProductDescriptionActivity detail = openProduct();
        View plus = detail.findViewById(R.id.ivAddQty), minus = detail.findViewById(R.id.ivRemoveQty);
        // The one-second hold passes the long-press timeout, and only the release's step is
        // expected, taking 1 to 2.
        hold(plus, MotionEvent.ACTION_UP);
        assertEquals("2", text(detail, R.id.tvQty)); // the release step alone, no extra click
        hold(plus, MotionEvent.ACTION_CANCEL);
        Thread.sleep(700); // the stepping thread's next turn
        shadowOf(Looper.getMainLooper()).idle();
        // After the hold that ended in a cancel and the thread's next turn, the quantity reads 3.
        assertEquals("3", text(detail, R.id.tvQty));
        press(minus, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Holding - from 3 steps down and stops at 1, one pack, and the release that follows
        // leaves it at 1.
        TestSupport.await(() -> text(detail, R.id.tvQty).equals("1"));
        press(minus, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(detail, R.id.tvQty));
    }

    /** A long press on the view that ends with the given action. */
    private static void hold(View view, int end) {
        press(view, MotionEvent.ACTION_DOWN);
        // Idling one second of main-looper time passes the long-press timeout, so the view sees a
        // long press before the ending action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        press(view, end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The event sits at the view's centre, with downTime and eventTime both taken as now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    @Test
    public void imageTapOpensFullScreenPagerWithThumbnailsAndZoom() throws Exception {
        ProductDescriptionActivity detail = openProduct();
        ViewPager detailPager = detail.findViewById(R.id.viewPager);
        detailPager.getChildAt(0).findViewById(R.id.ivslideIMG).performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), full.getComponent().getClassName());

        FullImageActivity images = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
        ViewPager pager = images.findViewById(R.id.viewPager);
        RecyclerView thumbs = images.findViewById(R.id.rvImage);
        // Two thumbnails, two pages and two dots all come from the two SPI images.
        TestSupport.await(() -> thumbs.getChildCount() == 2);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) images.findViewById(R.id.SliderDots)).getChildCount());
        // Tapping the second thumbnail moves the pager to item 1.
        thumbs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        TouchImageView zoomed = pager.getChildAt(0).findViewById(R.id.ivslideIMG);
        // Waiting for the drawable makes sure the matrix scale is read from a loaded image.
        TestSupport.await(() -> zoomed.getDrawable() != null);
        float before = scale(zoomed);
        pinch(zoomed, 150, 450);
        // Spreading the fingers from 150 to 450 px is expected to leave the x scale at 1.5 times
        // its start, within 0.01.
        assertEquals(before * 1.5f, scale(zoomed), 0.01f);
    }

    private static float scale(TouchImageView view) {
        // getValues fills the nine entries of the 3 × 3 matrix, and MSCALE_X is the horizontal
        // scale.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers spread from span `from` to span `to` (in px) around the view's centre. */
    private static void pinch(View view, float from, float to) {
        long down = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, cx, cy, from));
        // The action carries pointer index 1 in its pointer-index bits, so the second finger goes
        // down while the first stays.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, from));
        for (int step = 1; step <= 5; step++)
            view.dispatchTouchEvent(event(down + step * 10, MotionEvent.ACTION_MOVE, 2, cx, cy, from + (to - from) * step / 5));
        // The second finger lifts at 60 ms and the first at 70 ms, both at the final span.
        view.dispatchTouchEvent(event(down + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, to));
        view.dispatchTouchEvent(event(down + 70, MotionEvent.ACTION_UP, 1, cx, cy, to));
    }

    private static MotionEvent event(long time, int action, int pointers, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits span/2 left of centre and pointer 1 span/2 right, so their distance
            // equals span. A span of 150 puts them at cx - 75 and cx + 75.
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Only the two arrays vary. The rest pass zero metaState and buttonState, precision 1 on
        // both axes, and zero device id, edge flags, source and flags.
        return MotionEvent.obtain(time, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
