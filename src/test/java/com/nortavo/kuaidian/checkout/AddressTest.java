/*
 * Tests the address list opened from the Me tab, the add screen, and how the default address fills
 * the order form's contact. setUp keeps the list's ActivityController, so a test can pause and
 * resume the list to reload it after adding. setUp then waits until the three addresses the server
 * starts with are shown. After each action, book() reads the server's address book under key "1"
 * to confirm what was added, edited, set as default or deleted.
 */
package com.nortavo.kuaidian.checkout;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.AddAddressActivity;
import com.nortavo.kuaidian.activity.AddressActivity;
import com.nortavo.kuaidian.activity.EditOrderActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.adapter.AddressAdapter;
import com.nortavo.kuaidian.model.AddressModel;
import com.nortavo.stub.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The addresses (AddressActivity from the Me tab, AddAddressActivity) and the contact they give the order form. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private MainActivity main;
    /**
     * Kept because pausing and resuming the list through it reloads the rows after an address is
     * added.
     */
    private ActivityController<AddressActivity> controller;
    private AddressActivity screen;
    private RecyclerView rows;

    @Before
    public void setUp() {
        // Must run before the app starts: it logs in, chooses community 1111 and empties the cart.
        Checkout.begin();
        main = (MainActivity) TestSupport.startApp();
        main.findViewById(R.id.layoutMe).performClick();
        main.findViewById(R.id.me_address_layout).performClick();
        // The Me tab's address item has started AddressActivity, and open builds it from that
        // intent.
        controller = Checkout.open(main, AddressActivity.class);
        screen = controller.get();
        rows = (RecyclerView) screen.findViewById(R.id.address_recyclerview);
        waitForRows(3);
    }

    private void waitForRows(int count) {
        TestSupport.waitFor(count + " address rows", () -> rows.getAdapter().getItemCount() == count);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static JsonObject book() {
        return ShopServer.get().data("order").getAsJsonObject("addresses").getAsJsonObject("1");
    }

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    @Test
    public void listShowsTheUsersAddressesAndAddAppendsOne() {
        // Row 2 is the third of the server's starting addresses, and row 0 shows the community.
        assertEquals("李红", text(TestSupport.row(rows, 2), R.id.address_receiver_name));
        assertEquals("8号楼3单元601", text(TestSupport.row(rows, 2), R.id.address_receiver_room));
        assertEquals("曲江花园", text(TestSupport.row(rows, 0), R.id.address_receiver_community));

        screen.findViewById(R.id.address_add_bt).performClick();
        AddAddressActivity add = TestSupport.next(screen, AddAddressActivity.class);
        // The add screen already shows the chosen community, so only name, phone and room are
        // typed.
        assertEquals("曲江花园", Checkout.text(add, R.id.address_receiver_community));
        ((TextView) add.findViewById(R.id.address_receiver_name)).setText("张伟");
        ((TextView) add.findViewById(R.id.address_receiver_phone)).setText("13600136000");
        ((TextView) add.findViewById(R.id.address_receiver_room)).setText("2号楼101");
        add.findViewById(R.id.address_add_bt).performClick();
        // The add screen finishes once the save is done, which is what the wait relies on.
        TestSupport.waitFor("the address saved", add::isFinishing);
        // Only after the pause and resume does the list show the new address, as the fourth row.
        controller.pause().resume();
        waitForRows(4);
        assertEquals("张伟", text(TestSupport.row(rows, 3), R.id.address_receiver_name));
        JsonArray saved = book().getAsJsonArray("address");
        // The server keeps the room under "num", and the new address is appended as entry 3.
        assertEquals("2号楼101", saved.get(3).getAsJsonObject().get("num").getAsString());
    }

    @Test
    public void chosenDefaultBecomesTheOrderFormsContact() throws Exception {
        // Making row 2 the default stores its id "3" as the book's "hid".
        TestSupport.row(rows, 2).findViewById(R.id.address_setdefault_bt).performClick();
        TestSupport.waitFor("the default set", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", book().get("hid").getAsString());
        screen.finish();

        // With goods 1 in the cart and the whole cart settled, the order form's name, phone and
        // room come from that default address.
        Checkout.putInCart("1", 1);
        EditOrderActivity form = Checkout.settleWholeCart(main);
        assertEquals("李红", Checkout.text(form, R.id.editorder_name_textview));
        assertEquals("13700137000", Checkout.text(form, R.id.editorder_phone_textview));
        assertEquals("8号楼3单元601", Checkout.text(form, R.id.editorder_room_textview));
    }

    @Test
    public void adapterGivenOnlyAListBindsItsRows() {
        // The single-quoted JSON parses because Gson's fromJson reads leniently.
        AddressModel model = new Gson().fromJson("{'id':'1','name':'张伟','phone':'13600136000','num':'2号楼101'}", AddressModel.class);
        // The third argument is null, so the adapter has to bind rows given only the list.
        AddressAdapter adapter = new AddressAdapter(screen, new ArrayList<>(Collections.singletonList(model)), null);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("张伟", text(holder.itemView, R.id.address_receiver_name));
    }

    @Test
    public void editInPlaceSavesAndDeleteRemoves() {
        View third = TestSupport.row(rows, 2);
        third.findViewById(R.id.address_edit_bt).performClick();
        // Edit puts the row's own fields into edit mode, and the head button turns to "保存", which
        // saves them.
        TestSupport.waitFor("edit mode", () -> "保存".equals(Checkout.text(screen, R.id.head_right_btn)));
        ((TextView) third.findViewById(R.id.address_receiver_name)).setText("李小红");
        ((TextView) third.findViewById(R.id.address_receiver_room)).setText("8号楼3单元602");
        screen.findViewById(R.id.ll_head_rightmenu).performClick();
        TestSupport.waitFor("the update", () -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject edited = book().getAsJsonArray("address").get(2).getAsJsonObject();
        assertEquals("李小红", edited.get("name").getAsString());
        // The phone was not touched, so it keeps its earlier value.
        assertEquals("13700137000", edited.get("phone").getAsString());
        assertEquals("8号楼3单元602", edited.get("num").getAsString());

        // Deleting row 0 removes the address with id "1", so the others move up and the book keeps
        // 2 entries.
        TestSupport.row(rows, 0).findViewById(R.id.address_delete_bt).performClick();
        waitForRows(2);
        assertEquals("5号楼1单元302", text(TestSupport.row(rows, 0), R.id.address_receiver_room));
        assertEquals(2, book().getAsJsonArray("address").size());
        assertEquals("2", book().getAsJsonArray("address").get(0).getAsJsonObject().get("id").getAsString());
    }
}
