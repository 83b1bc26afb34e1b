/*
 * Exercises buying a plan through the course list, course details, the subscribe fragment and the
 * plan detail screen. Along the way it checks the no-address, default-address and edit-address
 * paths and the pending order with its gateway page. It also checks the course list shrinking only
 * once an order is marked successful, and the transactions list with invoice email. Orders,
 * addresses and payments are created or changed directly in the portal's records. Helpers then
 * wait on the main looper until each list or view has filled.
 */
package com.app.spardhamantraacademy;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.spardhamantraacademy.Fragments.FragmentMytransactions;
import com.app.spardhamantraacademy.Fragments.FragmentSubscribeNow;
import com.app.spardhamantraacademy.activities.ActivityCourseDetail;
import com.app.spardhamantraacademy.activities.ActivityCoursesList;
import com.app.spardhamantraacademy.activities.AddressActivity;
import com.app.spardhamantraacademy.activities.AddressSelectionActivity;
import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;
import com.app.spardhamantraacademy.activities.SubscriptionDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.PortalApi;
import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends PhoneTest {
    /**
     * The logged-in user's portal record. Tests read its orders and invoicesSent directly to see
     * what the app sent.
     */
    private PortalApi.User user;

    @Before
    public void setUp() {
        // loggedIn creates the Ravi Kumar account and logs in on this phone before every test.
        user = PortalServer.api.users.get(TestSupport.loggedIn());
    }

    /** An address saved earlier (on another visit), as the portal keeps it. */
    static void savedAddress(String userId, String pincode, String isDefault) {
        // Sends the same request the address screen would, so the address exists before any screen
        // loads. isDefault is passed as a string; the tests use "1".
        Map<String, String> request = new HashMap<>();
        request.put("reg_id", userId);
        request.put("address_id", "0");
        request.put("pincode", pincode);
        request.put("area", "12 Park Street");
        request.put("locality", "Connaught Place");
        request.put("state", "Delhi");
        request.put("city", "New Delhi");
        request.put("isDefault", isDefault);
        PortalServer.api.call("User/addUpdateAddress", request);
    }

    /** The civil services course's details, reached from the paid-courses list, with Buy tapped. */
    private FragmentSubscribeNow civilServicesPlans() {
        ActivityCoursesList list = Robolectric.buildActivity(ActivityCoursesList.class).setup().get();
        // Row 0 of the paid-courses list is the civil services course that the two-plan assertions
        // rely on.
        TestSupport.click(TestSupport.row((RecyclerView) list.findViewById(R.id.rvCoursesList), 0).findViewById(R.id.card_view_course_list));
        ActivityCourseDetail details = TestSupport.start(ActivityCourseDetail.class, TestSupport.nextStarted(list));
        // Waiting for the price means the course details have loaded before Buy is tapped.
        TestSupport.waitFor(() -> ((TextView) details.findViewById(R.id.tvPrice)).getText().length() > 0);
        TestSupport.click(details.findViewById(R.id.btnBuyCourse));
        // Buy shows the plans in the subscribe_frame container, possibly after a delay, so the
        // fragment is awaited before the cast.
        TestSupport.waitFor(() -> details.getSupportFragmentManager().findFragmentById(R.id.subscribe_frame) != null);
        return (FragmentSubscribeNow) details.getSupportFragmentManager().findFragmentById(R.id.subscribe_frame);
    }

    private static RecyclerView filled(View screen, int count) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_all_plan);
        // Checks the count and visibility as well as the adapter, because history and select
        // switch the same list between hidden and refilled.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.isShown());
        return list;
    }

    private SubscriptionDetailActivity planDetails() {
        FragmentSubscribeNow plans = civilServicesPlans();
        // Opens the first of the course's two plans.
        TestSupport.click(TestSupport.row(filled(plans.getView(), 2), 0).findViewById(R.id.card_view_plan));
        return TestSupport.start(SubscriptionDetailActivity.class, TestSupport.nextStarted(plans.getActivity()));
    }

    @Test
    public void allPlansOrTheCoursesPlansAreListedAndHistoryShowsTheOrders() {
        // A "key_notification" extra of "1" makes the main screen open the subscribe fragment,
        // which lists all three plans rather than one course's two.
        NavigationDrawerActivity pushed = Robolectric.buildActivity(NavigationDrawerActivity.class,
                new Intent().putExtra("key_notification", "1")).setup().get();
        TestSupport.waitFor(() -> pushed.getCurrentFragment() instanceof FragmentSubscribeNow);
        filled(pushed.getCurrentFragment().getView(), 3);

        FragmentSubscribeNow plans = civilServicesPlans();
        RecyclerView list = filled(plans.getView(), 2);
        // Prices show with an "Rs " prefix, here the 4999 plan first.
        assertEquals("Rs 4999", ((TextView) TestSupport.row(list, 0).findViewById(R.id.tv_plan_price)).getText().toString());
        TestSupport.click(plans.getView().findViewById(R.id.btn_history));
        // History with no orders shows no_subscription instead of the list.
        TestSupport.waitFor(() -> plans.getView().findViewById(R.id.no_subscription).isShown());
        // A paid order for course "1" is added while history is showing; select must still bring
        // back both plans.
        TestSupport.paid(user.id, "1");
        TestSupport.click(plans.getView().findViewById(R.id.btn_select));
        filled(plans.getView(), 2);
    }

    @Test
    public void planDetailsShowTheDefaultAddressAndLeadToTheAddressScreens() {
        SubscriptionDetailActivity empty = planDetails();
        // The plan name reads as course name, colon, then duration.
        assertEquals("Civil Services: 6 months", ((TextView) empty.findViewById(R.id.tv_plan_name)).getText().toString());
        TestSupport.waitFor(() -> empty.findViewById(R.id.txt_no_address).isShown());
        // With no address saved, proceeding only toasts and places no order.
        TestSupport.click(empty.findViewById(R.id.btn_proceed_to_pay));
        assertEquals(application.getString(R.string.please_add_address), ShadowToast.getTextOfLatestToast());
        assertTrue(user.orders.isEmpty());
        TestSupport.click(empty.findViewById(R.id.layout_add_another_address));
        // Without any address, add-another goes straight to the address form.
        assertEquals(AddressActivity.class.getName(), TestSupport.nextStarted(empty).getComponent().getClassName());

        savedAddress(user.id, "110001", "1");
        SubscriptionDetailActivity details = planDetails();
        TextView address = details.findViewById(R.id.tv_address);
        TestSupport.waitFor(() -> address.getText().length() > 0);
        // The address lines run pincode, state, area, locality, city, each on its own line.
        assertEquals("110001\nDelhi\n12 Park Street\nConnaught Place\nNew Delhi", address.getText().toString());
        TestSupport.click(details.findViewById(R.id.layout_add_another_address));
        // Once an address exists, the same tap opens the selection screen instead of the form.
        assertEquals(AddressSelectionActivity.class.getName(), TestSupport.nextStarted(details).getComponent().getClassName());
        TestSupport.click(details.findViewById(R.id.img_edt_address));
        Intent edit = TestSupport.nextStarted(details);
        assertEquals(AddressActivity.class.getName(), edit.getComponent().getClassName());
        // The edit icon opens the form with the current address passed in "key_address_obj".
        assertTrue(edit.hasExtra("key_address_obj"));
    }

    @Test
    public void proceedingPlacesAPendingOrderAndShowsTheGatewayWhichLeavesItUnpaid() {
        savedAddress(user.id, "110001", "1");
        // Built with only course name and price and no plan, so proceeding fails with the generic
        // error and places no order.
        SubscriptionDetailActivity noPlan = Robolectric.buildActivity(SubscriptionDetailActivity.class,
                new Intent().putExtra("pgCourseName", "Civil Services").putExtra("pgCoursePrice", "4999")).setup().get();
        TestSupport.waitFor(() -> ((TextView) noPlan.findViewById(R.id.tv_address)).getText().length() > 0);
        TestSupport.click(noPlan.findViewById(R.id.btn_proceed_to_pay));
        assertEquals(application.getString(R.string.error_something_went), TestSupport.dialogMessage());
        assertTrue(user.orders.isEmpty());

        SubscriptionDetailActivity details = planDetails();
        TestSupport.waitFor(() -> ((TextView) details.findViewById(R.id.tv_address)).getText().length() > 0);
        // Proceeding places the order first, then swaps the details layout for the payment web
        // view.
        TestSupport.click(details.findViewById(R.id.btn_proceed_to_pay));
        TestSupport.waitFor(() -> details.findViewById(R.id.layout_webview).isShown());
        assertFalse(details.findViewById(R.id.layout_details).isShown());
        PortalApi.Order order = user.orders.get(0);
        assertEquals("Pending", order.status);
        WebView gateway = details.findViewById(R.id.webview_payment);
        // The gateway URL carries the new order's id as sub_id.
        assertEquals("https://payments.example/paymentConfirm.aspx?sub_id=" + order.id, shadowOf(gateway).getLastLoadedUrl());

        ActivityCoursesList stillToBuy = Robolectric.buildActivity(ActivityCoursesList.class).setup().get();
        RecyclerView courses = stillToBuy.findViewById(R.id.rvCoursesList);
        TestSupport.waitFor(() -> courses.getAdapter() != null);
        // A pending order leaves the course in the list: still 2.
        assertEquals(2, courses.getAdapter().getItemCount());

        // Finishing on the success page closes the screen, but the order stays Pending, as the
        // next line shows.
        shadowOf(gateway).getWebViewClient().onPageFinished(gateway, "https://payments.example/paymentSuccess.aspx");
        assertTrue(details.isFinishing());
        // Marking the order Success directly drops the bought course, leaving 1.
        order.status = "Success";
        ActivityCoursesList afterPayment = Robolectric.buildActivity(ActivityCoursesList.class).setup().get();
        RecyclerView left = afterPayment.findViewById(R.id.rvCoursesList);
        TestSupport.waitFor(() -> left.getAdapter() != null);
        assertEquals(1, left.getAdapter().getItemCount());
    }

    private static View transactions() {
        NavigationDrawerActivity main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        // Selects the drawer item by calling the handler directly rather than tapping the drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_my_transactions));
        TestSupport.waitFor(() -> main.getCurrentFragment() instanceof FragmentMytransactions);
        return main.getCurrentFragment().getView();
    }

    @Test
    public void transactionsListTheOrdersAndEmailTheirInvoice() {
        View none = transactions();
        TestSupport.waitFor(() -> none.findViewById(R.id.no_subscription).isShown());

        Map<String, String> request = new HashMap<>();
        request.put("user_id", user.id);
        request.put("plan_id", "43");
        // Plan 43 is placed directly as an order; the row must show Pending, "ORD" before the
        // order id and "Rs 2999".
        PortalServer.api.call("Subscription/AddToSubscription", request);
        View row = TestSupport.row(filled(transactions(), 1), 0);
        assertEquals("Pending", ((TextView) row.findViewById(R.id.tv_subscription_status)).getText().toString());
        assertEquals("ORD" + user.orders.get(0).id, ((TextView) row.findViewById(R.id.tv_order_id)).getText().toString());
        assertEquals("Rs 2999", ((TextView) row.findViewById(R.id.tv_plan_price)).getText().toString());

        TestSupport.click(row.findViewById(R.id.txt_email_invoice));
        TestSupport.waitFor(() -> user.invoicesSent.size() == 1);
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("The invoice of order ORD"));
    }
}
