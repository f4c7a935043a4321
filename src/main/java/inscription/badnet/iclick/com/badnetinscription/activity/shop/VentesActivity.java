/*
 * Lists a shop's sales in four tabs: a dashboard, all sales, sales still to pay and sales still to
 * deliver. On first start the shop comes as JSON in the "shop" intent extra; after recreation both
 * the shop and the last sales list come back from Session temp storage. Each onResume fetches the
 * association's sales, splits them into toPayList and toDeliverList, and then either builds the
 * pager adapter or forces its pages to be recreated. The public remove and add methods and
 * updateTabTitles let pages adjust the filtered lists and tab counts without a new fetch.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.android.material.tabs.TabLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddVenteActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.shop.VentesDashboardFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.shop.VentesFragment;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.model.Order;
import inscription.badnet.iclick.com.badnetinscription.model.Reference;
import inscription.badnet.iclick.com.badnetinscription.model2.SalesList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VentesActivity extends BaseActivity {
  private VentesPagerAdapter pagerAdapter;

  private ButtonIcoMoon addButton;

  private ViewPager viewPager;
  private TabLayout tabLayout;

  private AssociationItems shop;

  /**
   * The three lists share Order objects, so a status changed through one list shows in the others.
   * The filtered lists are replaced with new ArrayLists on every fetch.
   */
  private List<Order> ventes;
  private List<Order> toPayList;
  private List<Order> toDeliverList;

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // A null or empty list is not saved, so after recreation ventes stays null until the fetch.
    // The shop is stored every time.
    if(ventes != null && ventes.size() > 0) {
      savedInstanceState.putInt("ventes", Session.INSTANCE.putTempObject(ventes, this.getClass().toString()));
    }
    savedInstanceState.putInt("shop", Session.INSTANCE.putTempObject(shop, this.getClass().toString()));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ventes);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    TextView textTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
    textTitle.setText(getString(R.string.shop_ventes_title));

    viewPager = (ViewPager) findViewById(R.id.pager);
    tabLayout = (TabLayout) findViewById(R.id.tab_layout);
    addButton = (ButtonIcoMoon) findViewById(R.id.button_add_vente);

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    final Gson gson = new Gson();

    if (savedInstanceState == null) {
      String shopStr = getIntent().getStringExtra("shop");
      shop = gson.fromJson(shopStr, AssociationItems.class);
    }

    if (savedInstanceState != null) {
      // A missing key reads as -1, which skips that restore.
      if(savedInstanceState.getInt("ventes", -1) != -1) {
        ventes = (List) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("ventes"));
      }
      if(savedInstanceState.getInt("shop", -1) != -1) {
        shop = (AssociationItems) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("shop"));
      }
    }

    addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent i = new Intent(VentesActivity.this, AddVenteActivity.class);
        String json = new Gson().toJson(shop);
        i.putExtra("shop", json);
        startActivity(i);
      }
    });

    // With restored sales the tabs are built at once, before the network refresh. On a fresh start
    // the adapter is created in refreshVentes after the first successful response.
    if(ventes != null) {
      toDeliverList = new ArrayList<>();
      toPayList = new ArrayList<>();
      // An order with both statuses at 0 goes into both lists. For example, orders (deliver 0,
      // paid 0), (1, 0) and (0, 1) give two to deliver and two to pay.
      for (int i = 0; i < ventes.size(); i++) {
        Order vente = ventes.get(i);
        // to deliver
        if (vente.deliveryStatus == 0) {
          toDeliverList.add(vente);
        }
        // to pay
        if (vente.paidStatus == 0) {
          toPayList.add(vente);
        }
      }
      pagerAdapter = new VentesPagerAdapter(getSupportFragmentManager());
      viewPager.setAdapter(pagerAdapter);
      tabLayout.setupWithViewPager(viewPager);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshVentes();
  }

  public void refreshVentes() {
    // Nothing is fetched when Session has no user, so the current lists stay in place.
    if(Session.INSTANCE.getUser() != null) {
      ApiService.INSTANCE.getApi().getVentesOfAsso(shop.asso.id).enqueue(new Callback<SalesList>() {
        @Override
        public void onResponse(Call<SalesList> call, Response<SalesList> response) {
          if (response.isSuccessful()) {
            // An IllegalStateException raised while reading the body or rebuilding the pager is
            // caught and ignored. The progress overlay is still hidden afterwards.
            try {
              ventes = response.body().sales;

              toDeliverList = new ArrayList<>();
              toPayList = new ArrayList<>();

              for (int i = 0; i < ventes.size(); i++) {
                Order vente = ventes.get(i);
                // to deliver
                if (vente.deliveryStatus == 0) {
                  toDeliverList.add(vente);
                }
                // to pay
                if (vente.paidStatus == 0) {
                  toPayList.add(vente);
                }
              }

              // The new lists are assigned first. When the adapter already exists, invalidateItems
              // makes the pager rebuild every page, and getItem hands each page the fresh lists.
              if (pagerAdapter == null) {
                pagerAdapter = new VentesPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
              } else {
                pagerAdapter.invalidateItems();
              }
            }catch (IllegalStateException ie){
              // ignore
            }
          }
          LoadingDialog.INSTANCE.hideProgress();
        }

        @Override
        public void onFailure(Call<SalesList> call, Throwable t) {
          LoadingDialog.INSTANCE.hideProgress();
        }
      });
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Paiement
    if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
      // The returned order is located in ventes with indexOf, so matching follows Order's
      // equality. The match is marked paid, given a new payment reference carrying only the
      // returned mode, and dropped from toPayList.
      Order vente = new Gson().fromJson(data.getStringExtra("vente"), Order.class);
      ventes.get(ventes.indexOf(vente)).paidStatus = 1;
      ventes.get(ventes.indexOf(vente)).payment = new Reference();
      ventes.get(ventes.indexOf(vente)).payment.mrgl = vente.payment.mrgl;
      removeFromToPay(vente);
      updateTabTitles();
    }
  }

  public void removeFromToDeliver(Order vente) {
    toDeliverList.remove(vente);
  }

  public void addToDeliver(Order vente) {
    toDeliverList.add(vente);
  }

  public void removeFromToPay(Order vente) {
    toPayList.remove(vente);
  }

  /**
   * Only tabs 2 and 3 are recounted. The all-sales count cannot change here because ventes keeps
   * its size.
   */
  public void updateTabTitles() {
    // Indices 2 and 3 must match the positions used in getPageTitle(int) and getItem(int).
    tabLayout.getTabAt(2).setText(getString(R.string.shop_ventes_topay) + " (" + toPayList.size() + ")");
    tabLayout.getTabAt(3).setText(getString(R.string.shop_ventes_todeliver) + " (" + toDeliverList.size() + ")");
    pagerAdapter.invalidateItems();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Home finishes the activity. True is returned for every item, so no menu item reaches the
        // superclass.
        finish();
    }
    return true;
  }

  /**
   * getItem and getPageTitle read the activity's list fields at call time, so rebuilt pages and
   * titles follow whichever lists are current.
   */
  private class VentesPagerAdapter extends FragmentStatePagerAdapter {
    private long itemVersion = 0;

    public VentesPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Position 0 gets both the full list and toPayList. Any position above 3 falls back to all
      // sales, while getCount reports 4 pages.
      if (position == 0) {
        return VentesDashboardFragment.newInstance(ventes, toPayList);
      } else if (position == 1) {
        return VentesFragment.newInstance(ventes, false, false, shop);
      } else if (position == 2) {
        return VentesFragment.newInstance(toPayList, true, false, shop);
      } else if (position == 3) {
        return VentesFragment.newInstance(toDeliverList, false, true, shop);
      } else {
        return VentesFragment.newInstance(ventes, false, false, shop);
      }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
      return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      if (position == 0) {
        return getString(R.string.shop_ventes_dashboard);
      } else if (position == 1) {
        // Counts are computed when a title is requested. A position outside 0 to 3 gets an empty
        // title.
        return getString(R.string.shop_ventes_all) + " (" + ventes.size() + ")";
      } else if (position == 2) {
        return getString(R.string.shop_ventes_topay) + " (" + toPayList.size() + ")";
      } else if (position == 3) {
        return getString(R.string.shop_ventes_todeliver) + " (" + toDeliverList.size() + ")";
      }
      return "";
    }

    public void invalidateItems() {
      // With getCount at 4, each call adds 14, so after three calls itemVersion is 42.
      itemVersion += getCount() + 10; // allways positive and unic
      notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
      // Returning POSITION_NONE for every object makes notifyDataSetChanged drop and rebuild all
      // pages rather than keep the existing fragments.
      return POSITION_NONE;
    }
  }
}
