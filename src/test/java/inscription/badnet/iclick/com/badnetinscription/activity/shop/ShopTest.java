/*
 * Drives the shop screens under Robolectric against a backend stub that is started before each
 * test and stopped after it, so every test sees the stub's starting data. Each test signs in,
 * opens the shop drawer item, then taps through shops, carts, payments, orders and the manager's
 * sales. It checks both the screen text and the stub's own replies. The helpers at the end find
 * list rows by building them through the list's adapter and wait for replies by settling the
 * looper in rounds. They read the server state with plain GETs authorised by the session's token.
 * Tests that change sales rebuild the sales activity from the same intent, so the counts they
 * assert come back from the server rather than from the screen that made the change.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.shop;

import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.listText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.clickRow;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.deliverResult;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.dialogText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.openDrawerItem;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.settle;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startSignedIn;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startStub;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startedBy;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.stopStub;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.visibleText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.HomeActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.payment.PaymentActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddEditItemActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddPaiementActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddTextileActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddVenteActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.event.EventListFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.shop.VentesFragment;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import server.BackendStub;

/** The club shops, the cart and orders, a manager's items and sales. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        // The stub must be up before the session is touched, because the tests that follow sign in
        // against it.
        server = startStub();
        // The carts outlive a test in the session, as in the app's process.
        Session.INSTANCE.addToCart("101");
        Session.INSTANCE.addToCart("161");
    }

    @After
    public void stopServer() throws InterruptedException {
        // Stopping in @After also runs when a test fails, so the next test can start its own stub.
        stopStub(server);
    }

    @Test
    public void shopsListTheirItemsAndARowOpensTheItem() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_shop);
        // Reads the whole window rather than one list, so shop names and item counts anywhere on
        // the screen are found.
        String shops = visibleText(home.getWindow().getDecorView());
        assertTrue(shops, shops.contains("Volant Club de Rennes") && shops.contains("Badminton Club de Saint-Malo"));
        assertTrue(shops, shops.contains("2 articles"));

        ShopClubActivity shop = openShop(home, "Badminton Club de Saint-Malo");
        String screen = waitForText(shop, "Sac thermobag");
        assertTrue(screen, screen.contains("Cordage BG65") && screen.contains("Les articles proposés par ce club."));
        // In this shop the sales button is gone, while the manager tests find it in the other
        // shop; openSales relies on that button being there.
        assertEquals(View.GONE, shop.findViewById(R.id.button_ventes).getVisibility());

        // Taps the row itself, not a button in it, so the list's item click has to reach the
        // adapter row.
        clickRow(shop.findViewById(R.id.list_items), "Sac thermobag");
        ItemActivity item = startedBy(shop);
        String page = visibleText(item.getWindow().getDecorView());
        // Prices show with one decimal, which is why 45.0 and not 45 is expected.
        assertTrue(page, page.contains("Sac thermobag") && page.contains("45.0 €") && page.contains("Stock : 2"));
    }

    @Test
    public void twoItemsOneWithItsSizeAreReservedAsAnUnpaidOrder() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_shop);
        ShopClubActivity shop = openShop(home, "Volant Club de Rennes");
        waitForText(shop, "T-shirt du club");
        // This item goes straight into the cart, while the textile below first opens a size
        // dialog.
        tapInRow(shop.findViewById(R.id.list_items), "Volants Plume Pro", R.id.button_add);

        tapInRow(shop.findViewById(R.id.list_items), "T-shirt du club", R.id.button_add);
        AddTextileActivity sizes = startedBy(shop);
        // Saving with no size chosen must leave the dialog open; the check on the next line
        // depends on this order of taps.
        sizes.findViewById(R.id.button_save).performClick();
        assertFalse("no size chosen, the dialog stays", sizes.isFinishing());
        sizes.findViewById(R.id.item_m).performClick();
        sizes.findViewById(R.id.button_save).performClick();
        // Hands the size dialog's result back to the shop, which only then counts the textile in
        // its cart.
        deliverResult(shop, sizes);
        assertTrue(visibleText(shop.getWindow().getDecorView()).contains("Panier (2)"));

        shop.findViewById(R.id.button_cart).performClick();
        CartActivity cart = startedBy(shop);
        String summary = visibleText(cart.getWindow().getDecorView());
        // The total traced from the prices seen elsewhere in the tests: 24.5 for the shuttle tube
        // plus 15.0 for the size M shirt gives 39.5.
        assertTrue(summary, summary.contains("T-shirt du club (M)") && summary.contains("39.5 €") && summary.contains("2 articles"));
        cart.findViewById(R.id.button_validate).performClick();
        PaymentActivity payment = startedBy(cart);
        assertTrue(waitForText(payment, "18h30-20h00").contains("Gymnase de Bréquigny"));
        // This is the cart-wide validate button, not button_validate_pay, so the order is saved
        // without a card payment and then confirmed in a dialog.
        payment.findViewById(R.id.button_validate).performClick();
        settle(5);
        assertTrue(dialogText().contains("Votre commande a bien été enregistrée."));
        // The confirmation's yes button is clicked through the latest shown dialog, and the next
        // steps wait on it.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        settle(2);
        // The payment's result goes back to the cart, which must then finish; reopening the cart
        // from the shop then shows it empty.
        deliverResult(cart, payment);
        assertTrue(cart.isFinishing());
        shop.findViewById(R.id.button_cart).performClick();
        assertTrue(visibleText(((Activity) startedBy(shop)).getWindow().getDecorView()).contains("Votre panier est vide."));

        shop.findViewById(R.id.button_commands).performClick();
        CommandsActivity orders = startedBy(shop);
        String mine = waitForRow(orders.findViewById(R.id.listview), "Volants Plume Pro (tube de 12)");
        assertTrue(mine, mine.contains("24.5 €") && mine.contains("Gymnase de Bréquigny"));
        // occurrences counts the shirt twice: once for the order just made and once for the order
        // the stub already held, which other tests also read.
        assertEquals("the new order and the older one", 2, occurrences(mine, "T-shirt du club (M)"));
        // The stub starts with one sale of status 0 (the count asserted after the refused
        // payment). The two items just ordered add one each, giving 3.
        assertEquals(3, sales("shops/101/commands", 0).size());
    }

    @Test
    public void anUnpaidOrderPaidByCardIsRefusedAndStaysUnpaid() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_shop);
        ShopClubActivity shop = openShop(home, "Badminton Club de Saint-Malo");
        shop.findViewById(R.id.button_commands).performClick();
        CommandsActivity paid = startedBy(shop);
        waitForText(paid, "Cordage BG65");
        // The button_paid of a row that is already paid must start no activity, which
        // getNextStartedActivity confirms by returning null.
        tapInRow(paid.findViewById(R.id.listview), "Cordage BG65", R.id.button_paid);
        assertNull("an order already paid opens no payment", shadowOf(paid).getNextStartedActivity());

        shop = openShop(home, "Volant Club de Rennes");
        shop.findViewById(R.id.button_commands).performClick();
        CommandsActivity orders = startedBy(shop);
        String mine = waitForText(orders, "T-shirt du club (M)");
        assertTrue(mine, mine.contains("15.0 €") && mine.contains("À livrer à Gymnase de Bréquigny"));
        // The same button on an order that is still unpaid opens the card payment for that order's
        // 15.0.
        tapInRow(orders.findViewById(R.id.listview), "T-shirt du club (M)", R.id.button_paid);
        PaymentActivity payment = startedBy(orders);
        String screen = waitForText(payment, "VISA");
        assertTrue(screen, screen.contains("15.0 €") && screen.contains("497010XXXXXX1234"));
        // Paying by card here gets a refusal dialog. The payment screen stays open and the count
        // of status-0 sales stays at its starting 1.
        payment.findViewById(R.id.button_validate_pay).performClick();
        settle(5);
        assertTrue(dialogText(), dialogText().contains("Le paiement a été refusé."));
        assertFalse(payment.isFinishing());
        assertEquals(1, sales("shops/101/commands", 0).size());
    }

    @Test
    public void managerAddsAnItemWithAPhotoAndAnItemNeedsAName() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_shop);
        ShopClubActivity shop = openShop(home, "Volant Club de Rennes");
        waitForText(shop, "Grip éponge");
        assertEquals(View.VISIBLE, shop.findViewById(R.id.button_add).getVisibility());
        shop.findViewById(R.id.button_add).performClick();
        AddEditItemActivity add = startedBy(shop);
        // Only a price is typed, so saving must fail and show the error text on the same screen.
        type(add, R.id.item_price, "89.9");
        add.findViewById(R.id.button_save).performClick();
        settle(3);
        assertTrue(waitForText(add, "L'article n'a pas pu être enregistré.").contains("L'article n'a pas pu être enregistré."));

        type(add, R.id.item_name, "Raquette Nanoflare");
        type(add, R.id.item_stock, "3");
        // The permission is granted first, so the file button goes straight to the chooser and the
        // test gets a picker intent to answer.
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        add.findViewById(R.id.button_file).performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // A real 40 by 30 PNG is written so the app reads an actual image from the returned uri;
        // deleteOnExit removes it when the JVM ends.
        File photo = File.createTempFile("raquette", ".png");
        photo.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeds the picker's result back to the add screen as if the user had picked the file.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        add.findViewById(R.id.button_save).performClick();
        // A longer settle than for a plain save, since the save now sends a photo as well.
        settle(10);
        deliverResult(shop, add);
        String items = waitForRow(shop.findViewById(R.id.list_items), "Raquette Nanoflare");
        assertTrue(items, items.contains("89.9 €") && items.contains("Stock : 3"));

        JsonObject item = null;
        // Scans every item of the shop's JSON for the new name; if more than one matched, the last
        // would be kept.
        for (JsonElement element : get("shops/101/items").getAsJsonArray("items")) {
            if (element.getAsJsonObject().get("name").getAsString().equals("Raquette Nanoflare")) item = element.getAsJsonObject();
        }
        assertNotNull(item);
        // The stored photo URL is fetched directly, and a 200 with a non-empty body shows the
        // image really reached the stub.
        HttpURLConnection image = (HttpURLConnection) new URL(item.get("photo").getAsString()).openConnection();
        assertEquals(200, image.getResponseCode());
        assertTrue(image.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void managerSeesTheSalesAndMarksOneDeliveredAndPaid() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_shop);
        VentesActivity ventes = openSales(openShop(home, "Volant Club de Rennes"));
        String screen = visibleText(ventes.getWindow().getDecorView());
        // Tab titles carry counts: four sales in all, two to be paid and two to be delivered.
        assertTrue(screen, screen.contains("Toutes (4)") && screen.contains("À payer (2)") && screen.contains("À livrer (2)"));
        // The dashboard line of 29.0 to collect is checked again after a 15.0 cheque: 29.0 minus
        // 15.0 leaves the 14.0 expected on reopening.
        assertTrue(screen, screen.contains("78.0 € générés") && screen.contains("29.0 € à encaisser") && screen.contains("3 ventes interclubs"));

        // Tab 3 is the to-deliver list, tab 2 the to-pay list and tab 1 the list of all sales, as
        // their counts and contents in these tests show.
        ListView toDeliver = showTab(ventes, 3);
        tapInRow(toDeliver, "T-shirt du club (M)", R.id.button_delivered);
        assertTrue(visibleText(ventes.getWindow().getDecorView()).contains("À livrer (1)"));
        ListView toPay = showTab(ventes, 2);
        tapInRow(toPay, "T-shirt du club (M)", R.id.button_paid);
        AddPaiementActivity payment = startedBy(ventes);
        assertTrue(visibleText(payment.getWindow().getDecorView()).contains("Ajouter un paiement"));
        payment.findViewById(R.id.mrgl_cheque).performClick();
        // The amount is typed with a decimal comma, as a user would type it in this locale.
        type(payment, R.id.pai_price, "15,0");
        payment.findViewById(R.id.button_save).performClick();
        settle(5);
        deliverResult(ventes, payment);
        assertTrue(visibleText(ventes.getWindow().getDecorView()).contains("À payer (1)"));

        // A fresh activity from the same intent reads the sales again from the stub, so the counts
        // below come from the server and not from the screen that changed them.
        VentesActivity again = Robolectric.buildActivity(VentesActivity.class, ventes.getIntent()).setup().get();
        settle(5);
        String reopened = visibleText(again.getWindow().getDecorView());
        assertTrue(reopened, reopened.contains("À payer (1)") && reopened.contains("À livrer (1)") && reopened.contains("14.0 € à encaisser"));
        String all = listText(showTab(again, 1));
        assertTrue(all, all.contains("15.0 € par chèque") && all.contains("Livré à Gymnase de Bréquigny"));
    }

    @Test
    public void managerRecordsASaleForAMember() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_shop);
        VentesActivity ventes = openSales(openShop(home, "Volant Club de Rennes"));
        ventes.findViewById(R.id.button_add_vente).performClick();
        AddVenteActivity sale = startedBy(ventes);
        waitForText(sale, "Volants Plume Pro");
        clickRow(sale.findViewById(R.id.list_items), "Volants Plume Pro");
        // The member search list lives inside the fragment tagged user, not directly in the
        // activity's layout.
        ListView members = sale.getSupportFragmentManager().findFragmentByTag("user").getView().findViewById(R.id.list_items);
        type(sale, R.id.search, "leroy");
        waitForRow(members, "LEROY");
        // A search that matches nobody must replace the rows with the no-player text before the
        // real name is searched again.
        type(sale, R.id.search, "leroyx");
        assertTrue(waitForRow(members, "Aucun joueur trouvé.").contains("Aucun joueur trouvé."));
        type(sale, R.id.search, "leroy");
        waitForRow(members, "LEROY");
        clickRow(members, "LEROY");
        assertTrue(visibleText(sale.getWindow().getDecorView()).contains("24.5"));
        sale.findViewById(R.id.mrgl_gift).performClick();
        type(sale, R.id.item_qte, "2");
        // With the gift option, a quantity of 2 must not show 2 times 24.5, which is 49.0.
        assertFalse(visibleText(sale.getWindow().getDecorView()).contains("49.0"));
        sale.findViewById(R.id.mrgl_later).performClick();
        type(sale, R.id.item_qte, "2");
        // With payment later, the same quantity of 2 shows the 49.0 that is owed.
        assertTrue(visibleText(sale.getWindow().getDecorView()).contains("49.0"));
        sale.findViewById(R.id.mrgl_later).performClick();
        sale.findViewById(R.id.button_save).performClick();
        settle(5);
        assertTrue(sale.isFinishing());

        VentesActivity again = Robolectric.buildActivity(VentesActivity.class, ventes.getIntent()).setup().get();
        settle(5);
        String reopened = visibleText(again.getWindow().getDecorView());
        // One new unpaid sale raises all sales from 4 to 5 and those to pay from 2 to 3.
        assertTrue(reopened, reopened.contains("Toutes (5)") && reopened.contains("À payer (3)"));
        String all = listText(showTab(again, 1));
        assertTrue(all, all.contains("Volants Plume Pro (tube de 12) (2)") && all.contains("49.0 € Paiement à venir")
                && all.contains("LEROY Thomas"));
    }

    // The rules the jobs rest on

    @Test
    public void aCartPaidByCardIsRefusedAndNothingIsOrdered() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_shop);
        ShopClubActivity shop = openShop(home, "Volant Club de Rennes");
        waitForText(shop, "Volants Plume Pro");
        tapInRow(shop.findViewById(R.id.list_items), "Volants Plume Pro", R.id.button_add);
        shop.findViewById(R.id.button_cart).performClick();
        CartActivity cart = startedBy(shop);
        cart.findViewById(R.id.button_validate).performClick();
        PaymentActivity payment = startedBy(cart);
        waitForText(payment, "VISA");
        // The card button must be enabled once the card details are shown, or the click below
        // would test nothing.
        assertTrue(payment.findViewById(R.id.button_validate_pay).isEnabled());
        payment.findViewById(R.id.button_validate_pay).performClick();
        settle(5);
        assertTrue(dialogText(), dialogText().contains("Le paiement a été refusé."));
        assertFalse(payment.isFinishing());
        // Every order left on the server is the stub's shirt order, so the refused card payment
        // left no order for the shuttle tube.
        for (JsonElement order : get("shops/101/commands").getAsJsonArray("ventes")) {
            assertEquals("T-shirt du club", order.getAsJsonObject().getAsJsonObject("item").get("name").getAsString());
        }
    }

    @Test
    public void rowButtonsLeaveTheFocusSoRowTapsOpenTheItemOrTheSale() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_shop);
        ShopClubActivity shop = openShop(home, "Volant Club de Rennes");
        waitForText(shop, "Grip éponge");
        ListView items = shop.findViewById(R.id.list_items);
        // Builds the first row through the adapter and walks its views, because a focusable button
        // inside a row keeps ListView from handling taps on the row.
        assertNoFocusableButton(items.getAdapter().getView(0, null, items));

        VentesActivity ventes = openSales(shop);
        ListView sales = showTab(ventes, 1);
        assertNoFocusableButton(sales.getAdapter().getView(0, null, sales));
        // With no focusable buttons in the row, a tap on it opens the sale's detail.
        clickRow(sales, "Grip éponge (4)");
        VenteActivity sale = startedBy(ventes);
        String detail = visibleText(sale.getWindow().getDecorView());
        assertTrue(detail, detail.contains("Grip éponge (4)") && detail.contains("14.0 €") && detail.contains("LEROY Thomas"));
    }

    @Test
    public void aSaleDetailSavesItsCommentAndQuantityAndADeletedSaleLeavesTheLists() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_shop);
        VentesActivity ventes = openSales(openShop(home, "Volant Club de Rennes"));
        clickRow(showTab(ventes, 1), "Volants Plume Pro (tube de 12) (3)");
        VenteActivity sale = startedBy(ventes);
        String detail = visibleText(sale.getWindow().getDecorView());
        assertTrue(detail, detail.contains("Offert") && detail.contains("Volants des rencontres"));
        type(sale, R.id.til_coment, "Volants des rencontres à domicile");
        // An empty quantity must block saving, so the sale stays open; a quantity of 4 then lets
        // it finish.
        type(sale, R.id.til_qte, "");
        sale.findViewById(R.id.button_validate).performClick();
        settle(5);
        assertFalse(sale.isFinishing());
        type(sale, R.id.til_qte, "4");
        sale.findViewById(R.id.button_validate).performClick();
        settle(5);
        assertTrue(sale.isFinishing());

        // After the quantity change above, the row with (2) is a different sale, and that one is
        // deleted.
        clickRow(showTab(ventes, 1), "Volants Plume Pro (tube de 12) (2)");
        VenteActivity other = startedBy(ventes);
        other.findViewById(R.id.button_delete).performClick();
        settle(2);
        // Deleting asks first. The sale finishes only after the yes button in the latest dialog is
        // clicked.
        assertTrue(dialogText().contains("Voulez-vous vraiment supprimer cette vente ?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        settle(5);
        assertTrue(other.isFinishing());

        VentesActivity again = Robolectric.buildActivity(VentesActivity.class, ventes.getIntent()).setup().get();
        settle(5);
        // Four sales, less the one deleted, gives 3. The edited sale now shows (4), and no row
        // shows (2).
        assertTrue(visibleText(again.getWindow().getDecorView()).contains("Toutes (3)"));
        String all = listText(showTab(again, 1));
        assertTrue(all, all.contains("Volants Plume Pro (tube de 12) (4)") && !all.contains("(tube de 12) (2)"));
    }

    @Test
    public void anItemOutOfStockCannotBeAddedAndAManagerEditsOrDeletesAnItem() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_shop);
        ShopClubActivity shop = openShop(home, "Volant Club de Rennes");
        ListView items = shop.findViewById(R.id.list_items);
        waitForRow(items, "Grip éponge");
        // Built through the adapter, the out-of-stock row's add button must be disabled.
        assertFalse("no stock, no adding", row(items, "Grip éponge").findViewById(R.id.button_add).isEnabled());

        tapInRow(items, "Grip éponge", R.id.button_edit);
        AddEditItemActivity edit = startedBy(shop);
        assertTrue(visibleText(edit.getWindow().getDecorView()).contains("Modifier l'article"));
        // Raising the stock to 5 lets the same item be added, which the cart count of 1 confirms.
        type(edit, R.id.item_stock, "5");
        edit.findViewById(R.id.button_save).performClick();
        settle(5);
        deliverResult(shop, edit);
        assertTrue(waitForRow(items, "Stock : 5").contains("Stock : 5"));
        tapInRow(items, "Grip éponge", R.id.button_add);
        assertTrue(visibleText(shop.getWindow().getDecorView()).contains("Panier (1)"));

        tapInRow(items, "Volants Plume Pro", R.id.button_edit);
        AddEditItemActivity delete = startedBy(shop);
        // Deleting from the edit screen needs the result delivered to the shop before the list
        // drops the item.
        delete.findViewById(R.id.button_delete).performClick();
        settle(5);
        deliverResult(shop, delete);
        settle(5);
        String left = waitForRow(items, "Grip éponge");
        assertTrue(left, left.contains("T-shirt du club") && !left.contains("Volants Plume Pro"));
    }

    @Test
    public void aSaleForTheInterclubsIsAGiftWithItsSizeAndCountsInTheDashboard() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_shop);
        VentesActivity ventes = openSales(openShop(home, "Volant Club de Rennes"));
        ventes.findViewById(R.id.button_add_vente).performClick();
        AddVenteActivity sale = startedBy(ventes);
        waitForText(sale, "T-shirt du club");
        clickRow(sale.findViewById(R.id.list_items), "T-shirt du club");
        // The shirt needs a size, chosen and saved before the interclubs button is used.
        sale.findViewById(R.id.item_l).performClick();
        sale.findViewById(R.id.button_save).performClick();
        settle(3);
        // The interclubs button sets the price to 0 and disables the cash option, as the next
        // assertions check.
        sale.findViewById(R.id.button_ic).performClick();
        settle(3);
        EditText price = ((TextInputLayout) sale.findViewById(R.id.item_price)).getEditText();
        assertEquals("0", price.getText().toString());
        assertFalse(sale.findViewById(R.id.mrgl_espece).isEnabled());
        sale.findViewById(R.id.button_save).performClick();
        settle(5);
        assertTrue(sale.isFinishing());

        VentesActivity again = Robolectric.buildActivity(VentesActivity.class, ventes.getIntent()).setup().get();
        settle(5);
        String screen = visibleText(again.getWindow().getDecorView());
        // The new gift raises interclub sales from 3 to 4 and all sales from 4 to 5, but leaves
        // those to pay at 2.
        assertTrue(screen, screen.contains("4 ventes interclubs") && screen.contains("Toutes (5)") && screen.contains("À payer (2)"));
        String all = listText(showTab(again, 1));
        // The size and the gift mark sit on two lines of the same row, joined here by a newline.
        assertTrue(all, all.contains("T-shirt du club (L)\nOffert"));
    }

    // Steps shared by the jobs

    /** From the shops list of the home screen, the shop of this club. */
    static ShopClubActivity openShop(HomeActivity home, String club) throws InterruptedException {
        // Works only while the home screen shows the shops list; startedBy then returns the shop
        // activity that the row tap started.
        clickRow(home.findViewById(R.id.list_items), club);
        return startedBy(home);
    }

    /** The position of the list's row that shows this text. */
    static int position(ListView list, String text) {
        // Each row is built fresh by the adapter, so rows scrolled off screen are searched too.
        // The first row whose text contains the given text wins, so a shorter text can match an
        // earlier row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (visibleText(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        // No row matching is a test failure, not a -1, so callers never get an invalid position.
        throw new AssertionError("no row shows " + text);
    }

    /** The row of the list that shows this text, as the list's adapter makes it. */
    static View row(ListView list, String text) {
        // Returns a freshly built view rather than the one on screen. Taps on it run whatever
        // listeners getView attached, and its enabled state reflects the adapter's data.
        return list.getAdapter().getView(position(list, text), null, list);
    }

    /** Lets the replies come until a row of the list shows the text; returns what the rows show. */
    static String waitForRow(View list, String text) throws InterruptedException {
        String rows = "";
        // Up to 100 rounds, settling between reads. If the text never appears, the last rows are
        // returned anyway, so the caller's assertion shows what was there.
        for (int i = 0; i < 100 && !rows.contains(text); i++) {
            settle(1);
            rows = listText(list);
        }
        return rows;
    }

    /** Taps a button of the row of the list that shows this text. */
    static void tapInRow(View list, String text, int buttonId) throws InterruptedException {
        // The list must be a ListView, since the row is found through its adapter; the settle
        // afterwards lets the tap's requests and screens come back.
        row((ListView) list, text).findViewById(buttonId).performClick();
        settle(5);
    }

    /** The manager's sales of the shop, from its sales button. */
    static VentesActivity openSales(ShopClubActivity shop) throws InterruptedException {
        // Waiting for a known item first means the shop has loaded before its sales button is
        // tapped.
        waitForText(shop, "Grip éponge");
        shop.findViewById(R.id.button_ventes).performClick();
        VentesActivity ventes = startedBy(shop);
        // Tab titles begin with Toutes and a count once the sales have loaded, so this text marks
        // the sales as ready.
        waitForText(ventes, "Toutes (");
        return ventes;
    }

    /** Selects a tab of the sales and returns its list. */
    static ListView showTab(VentesActivity ventes, int tab) throws InterruptedException {
        ((TabLayout) ventes.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // The settle lets the pager show the selected page before its fragment is looked for.
        settle(3);
        for (Fragment fragment : ventes.getSupportFragmentManager().getFragments()) {
            // Several sales fragments can exist at once. The one with its user-visible hint set is
            // taken as the selected tab's.
            if (fragment instanceof VentesFragment && fragment.getUserVisibleHint()) {
                return fragment.getView().findViewById(R.id.list_items);
            }
        }
        throw new AssertionError("no list in tab " + tab);
    }

    /** Types the text in a text field (a TextInputLayout's or an EditText). */
    static void type(Activity activity, int id, String text) throws InterruptedException {
        View field = activity.findViewById(id);
        // Any other kind of view makes this cast fail, so the id must name a TextInputLayout or an
        // EditText.
        EditText edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (EditText) field;
        edit.setText(text);
        // Searches wait for a pause in the typing.
        ShadowLooper.idleMainLooper(EventListFragment.DELAY_MS, TimeUnit.MILLISECONDS);
        // The settle after the debounce lets the search request and its reply finish before the
        // caller reads the list.
        settle(3);
    }

    static void assertNoFocusableButton(View row) {
        // The failure message names the button's resource entry, so a failing row points straight
        // to the offending button.
        if (row instanceof ButtonIcoMoon) assertFalse(row.getResources().getResourceEntryName(row.getId()) + " takes the focus", row.isFocusable());
        if (row instanceof ViewGroup) {
            // Recurses through every child, so buttons nested at any depth of the row are checked.
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) assertNoFocusableButton(((ViewGroup) row).getChildAt(i));
        }
    }

    static int occurrences(String text, String part) {
        // The pattern is quoted so texts such as (M) match literally. The limit of -1 keeps
        // trailing empty pieces: splitting aXbX on X gives a, b and an empty piece, and 3 minus 1
        // is 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** A plain GET of the stub as the signed-in member. */
    static JsonObject get(String path) throws IOException {
        // Goes straight to the stub over HTTP on this fixed local port, without the app's own
        // client.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089/" + path).openConnection();
        // Borrows the signed-in member's token from the session, so get only makes sense after a
        // signed-in start.
        connection.setRequestProperty("Authorization", "Bearer " + Session.INSTANCE.getUser().member.accessToken);
        // The reply is read as UTF-8 and must be a JSON object, or the cast below fails.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The sales (ventes) of a GET whose paid status is this one. */
    static JsonArray sales(String path, int paidStatus) throws IOException {
        // A new array collects the matches, so the count the callers assert is the number of
        // entries of that status only.
        JsonArray found = new JsonArray();
        for (JsonElement sale : get(path).getAsJsonArray("ventes")) {
            // Entries are compared by their integer paidStatus. The tests pass 0 and compare the
            // counts before and after their actions.
            if (sale.getAsJsonObject().get("paidStatus").getAsInt() == paidStatus) found.add(sale);
        }
        return found;
    }
}
