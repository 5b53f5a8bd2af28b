/*
 * Covers the product pages reached from the accounts page: my product's attributes, packages and
 * recommendations, the full product list, ordering a package by each payment mode, recreated
 * screens, and a device with no packages to pay. Each test runs against product-seed.json from the
 * test resources. The helpers log in from the guardian's handset, open accounts or my product and
 * wait until asynchronous data has filled the screen. filled also makes the shadow ListView lay
 * out its rows, so row views can be read by index.
 */
package com.quamevia.alding2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.alding2.JobTestSupport;
import com.quamevia.alding2.R;
import com.quamevia.alding2.entity.PayPackageInfo;
import com.quamevia.commons.util.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

// My product, more products and paying for a package, from the home screen's head image (seed product-seed.json:
// device ...001 expired on 2024-01-01, device ...002 free forever; 2 packages, 4 recommended products).
@RunWith(RobolectricTestRunner.class)
public class ProductJobTest {
    @Before
    public void platform() throws Exception {
        // The seed is found on the test classpath and turned into a file path, because
        // startPlatform takes a path.
        JobTestSupport.startPlatform(new File(getClass().getResource("/product-seed.json").toURI()).getPath());
    }

    @After
    public void stop() throws Exception {
        JobTestSupport.stopPlatform();
    }

    private static String text(Activity a, int id) {
        // The id must name a TextView present in that activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView filled(final Activity a, final int id) throws Exception {
        JobTestSupport.waitFor("list " + id, new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) a.findViewById(id);
                // Waits for a non-null adapter with at least one item.
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        ListView list = (ListView) a.findViewById(id);
        // Creates the row views as children of the list; without this getChildAt would find no
        // rows, which headline and the TV_feature check need.
        shadowOf(list).populateItems();
        return list;
    }

    // Logs in as the device, opens the accounts page from the head image and waits for its product data.
    private static Accounts accounts(String device) throws Exception {
        JobTestSupport.handset(JobTestSupport.GUARDIAN);
        Main main = JobTestSupport.next(JobTestSupport.typeLogin(device, "123456"), Main.class);
        main.findViewById(R.id.pupil_head_img).performClick();
        final Accounts accounts = JobTestSupport.next(main, Accounts.class);
        JobTestSupport.waitFor("product name", new Callable<Boolean>() {
            public Boolean call() {
                // A non-empty product name shows the accounts data has arrived.
                return text(accounts, R.id.product_name_textview).length() > 0;
            }
        });
        return accounts;
    }

    private static MyGalbsActivity myProduct(Accounts accounts) throws Exception {
        accounts.findViewById(R.id.activity_my_galbs).performClick();
        final MyGalbsActivity galbs = JobTestSupport.next(accounts, MyGalbsActivity.class);
        JobTestSupport.waitFor("attributes", new Callable<Boolean>() {
            public Boolean call() {
                // As above, the name marks that the attributes have loaded.
                return text(galbs, R.id.product_name_textview).length() > 0;
            }
        });
        return galbs;
    }

    // A package row's headline price.
    private static String headline(ListView packages, int row) {
        // Rows exist only after filled has populated the list.
        return ((TextView) packages.getChildAt(row).findViewById(R.id.TV_discount_price)).getText().toString();
    }

    @Test
    public void myProductShowsAttributesPackagesAndTheFirstRecommendations() throws Exception {
        MyGalbsActivity galbs = myProduct(accounts("13800138001"));
        assertEquals("Watch W2", text(galbs, R.id.product_name_textview));
        // The seed's end date lies in the past, so the expired suffix is shown.
        assertEquals("Valid until: 2024-01-01(expired)", text(galbs, R.id.product_buy_end_time_textview));
        ListView packages = filled(galbs, R.id.payPackage_list);
        assertEquals(2, packages.getAdapter().getCount());
        assertEquals("6 months", ((TextView) packages.getChildAt(1).findViewById(R.id.TV_feature)).getText().toString());
        // The my product page lists three of the four recommended products.
        assertEquals(3, filled(galbs, R.id.product_xlistview).getAdapter().getCount());
        galbs.findViewById(R.id.product_attribute_layout).performClick();
        ProductVebViewAcitivity page = JobTestSupport.next(galbs, ProductVebViewAcitivity.class);
        // Tapping the attributes opens a web view loaded with the product's page address from the
        // seed.
        assertEquals("http://example.com/w2", shadowOf((WebView) page.findViewById(R.id.product_webview)).getLastLoadedUrl());
    }

    @Test
    public void moreProductsListsThemAllAndOpensTheTappedOne() throws Exception {
        Accounts accounts = accounts("13800138001");
        accounts.findViewById(R.id.activity_more_product).performClick();
        MoreProductActivity more = JobTestSupport.next(accounts, MoreProductActivity.class);
        ListView list = filled(more, R.id.product_xlistview);
        assertEquals(4, list.getAdapter().getCount());
        // Row 3 opens the web page of the product at that position.
        shadowOf(list).performItemClick(3);
        ProductVebViewAcitivity page = JobTestSupport.next(more, ProductVebViewAcitivity.class);
        assertEquals("http://example.com/w1", shadowOf((WebView) page.findViewById(R.id.product_webview)).getLastLoadedUrl());
    }

    @Test
    public void payingByAlipayShowsTheOrderUnpaidAndTheDeviceStaysExpired() throws Exception {
        Accounts accounts = accounts("13800138001");
        MyGalbsActivity galbs = myProduct(accounts);
        // Row 0's package has a discount, so its headline shows the discount price.
        assertEquals("99.0", headline(filled(galbs, R.id.payPackage_list), 0)); // the discount price
        shadowOf(filled(galbs, R.id.payPackage_list)).performItemClick(0);
        ActivityPaymentMode mode = JobTestSupport.next(galbs, ActivityPaymentMode.class);
        mode.findViewById(R.id.LL_ZFB_pay_mode).performClick();
        ActivityPayOrderShow order = JobTestSupport.next(mode, ActivityPayOrderShow.class);
        // The order screen pads the name and the money with leading spaces; the money also gets
        // the yuan suffix.
        assertEquals("  12 months", text(order, R.id.recharge_goods_info_goods_name));
        assertEquals("  99.0 yuan", text(order, R.id.recharge_goods_info_goods_money));
        // Trimmed because the order id is displayed with padding; the result screen must end with
        // this id.
        String orderId = text(order, R.id.recharge_choice_order_id).trim();
        order.findViewById(R.id.BT_commit_pay).performClick();
        AlipayResultActivity result = JobTestSupport.next(order, AlipayResultActivity.class);
        assertEquals("The payment was not completed.", text(result, R.id.pay_result_info));
        assertTrue(text(result, R.id.pay_result_extern_info).endsWith(orderId));
        // Reopening my product after the unfinished payment must still show the old expired date.
        MyGalbsActivity again = myProduct(accounts);
        assertEquals("Valid until: 2024-01-01(expired)", text(again, R.id.product_buy_end_time_textview));
        filled(again, R.id.payPackage_list);
    }

    @Test
    public void weChatIsUnavailableAndRefusedOrdersSayNotPlaced() throws Exception {
        MyGalbsActivity galbs = myProduct(accounts("13800138001"));
        // Row 1's package has no discount, so the headline falls back to the price.
        assertEquals("60.0", headline(filled(galbs, R.id.payPackage_list), 1)); // no discount: the price
        shadowOf(filled(galbs, R.id.payPackage_list)).performItemClick(1);
        ActivityPaymentMode mode = JobTestSupport.next(galbs, ActivityPaymentMode.class);
        mode.findViewById(R.id.LL_WXin_pay_mode).performClick();
        ActivityPayOrderShow order = JobTestSupport.next(mode, ActivityPayOrderShow.class);
        assertEquals("  60.0 yuan", text(order, R.id.recharge_goods_info_goods_money));
        order.findViewById(R.id.BT_commit_pay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("WeChat is not installed on this phone.",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Confirming the not-installed dialog closes the order screen.
        dialog.findViewById(R.id.dialog_button_sure).performClick();
        assertTrue(order.isFinishing());

        // The selected package is replaced by one holding only a packageCode; the platform refuses
        // that order and a toast reports it, without opening the order screen.
        mode.selectedPackage = JsonParser.fromJson("{\"packageCode\":9}", PayPackageInfo.PayPackage.class);
        mode.findViewById(R.id.LL_ZFB_pay_mode).performClick();
        JobTestSupport.waitFor("refusal", new Callable<Boolean>() {
            public Boolean call() {
                return "The order could not be placed.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static int pages(Activity a, int container) {
        // Counts the views directly inside a fragment container; a page added twice shows up as 2.
        return ((ViewGroup) a.findViewById(container)).getChildCount();
    }

    @Test
    public void rotatedProductScreensKeepOneOfEachPage() throws Exception {
        accounts("13800138001");
        // recreate simulates a configuration change such as rotation, where the saved fragments
        // come back with the activity.
        MoreProductActivity more = Robolectric.buildActivity(MoreProductActivity.class).setup().recreate().get();
        MyGalbsActivity galbs = Robolectric.buildActivity(MyGalbsActivity.class).setup().recreate().get();
        // Runs pending fragment transactions before the counts are taken.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pages(more, R.id.product_recommend_fragment));
        for (int id : new int[] {R.id.product_attribute_fragment, R.id.product_pay_fragment, R.id.product_recommend_fragment}) {
            assertEquals(1, pages(galbs, id));
        }
    }

    @Test
    public void aFreeForeverDeviceHasNoPackagesToPay() throws Exception {
        MyGalbsActivity galbs = myProduct(accounts("13800138002"));
        assertEquals("Valid until: Free forever", text(galbs, R.id.product_buy_end_time_textview));
        // With no packages to pay, the package list view is never created.
        assertNull(galbs.findViewById(R.id.payPackage_list));
        galbs.findViewById(R.id.product_attribute_layout).performClick();
        // An empty page address makes the attributes tap show this toast instead of opening the
        // web view.
        assertEquals("H5 URL EMPTY", ShadowToast.getTextOfLatestToast());
    }
}
