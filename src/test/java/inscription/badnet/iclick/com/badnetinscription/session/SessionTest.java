package inscription.badnet.iclick.com.badnetinscription.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.Cart;
import inscription.badnet.iclick.com.badnetinscription.model.Product;
import inscription.badnet.iclick.com.badnetinscription.model.SelectableMember;
import inscription.badnet.iclick.com.badnetinscription.model.UserList;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void storedAccountListIsLoadedBack() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, Session.INSTANCE.loadUser(context).users.size());

        UserList accounts = new UserList();
        SelectableMember member = new SelectableMember();
        member.licence = "00123456";
        member.firstName = "Julie";
        member.lastName = "Martin";
        accounts.users.add(member);
        // Stored as the splash and login screens store it.
        context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_PRIVATE)
                .edit().putString("users", new Gson().toJson(accounts)).commit();

        UserList loaded = Session.INSTANCE.loadUser(context);
        assertEquals(1, loaded.users.size());
        assertEquals(member, loaded.users.get(0));
        assertEquals("Julie", loaded.users.get(0).firstName);
    }

    @Test
    public void cartIsSavedWithEachAddAndLoadedBack() {
        Session.INSTANCE.addToCart("shop7");
        Product shirt = new Product();
        shirt.id = 1;
        shirt.price = 2.5f;
        shirt.stock = 10;
        Product ball = new Product();
        ball.id = 2;
        ball.price = 4f;
        ball.stock = 10;
        Cart cart = Session.INSTANCE.getCartItem("shop7");
        cart.addItem(shirt);
        cart.addItem(shirt);
        cart.addItem(shirt);
        cart.addItem(ball);

        Session.INSTANCE.loadCart();
        Cart loaded = Session.INSTANCE.getCartItem("shop7");
        assertNotSame(cart, loaded);
        assertEquals(4, loaded.totalQuantity());
        assertEquals(11.5f, loaded.totalPrice(), 0.001f);
    }

    @Test
    public void tempObjectIsHandedOnOnce() {
        Object draw = new Object();
        int id = Session.INSTANCE.putTempObject(draw, "draw");
        assertEquals(draw, Session.INSTANCE.takeTempObject("draw", id));
        assertNull(Session.INSTANCE.takeTempObject("draw", id));
    }
}
