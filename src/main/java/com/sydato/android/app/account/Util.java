/*
 * Static helpers for the account area. They look up provider accounts by provider string and count
 * stored connections by state. They move the app between signed-in and signed-out by filling or
 * clearing the per-user state singletons, and load avatar and cover images through Picasso with
 * drawable fallbacks. They also offer device account names as email suggestions and check name
 * input, showing a toast on failure. The sign-in path reuses setUserProfile, and sign-out clears
 * every state that sign-in fills, plus several others. The thumbnail loader rewrites its URL and
 * then hands off to the ImageView avatar loader, so URL prefixing for both happens in setAvatar.
 */
package com.sydato.android.app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.sydato.android.ConnectionDao;
import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;
import com.sydato.android.ProviderAccountDao;
import com.sydato.android.R;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.api.user.LogoutUser;
import com.sydato.android.app.api.user.UserProfileResponse;
import com.sydato.android.app.api.user.UserSignInResponse;
import com.sydato.android.app.connection.ConnectionState;
import com.sydato.android.app.connection.request.RefreshConnections;
import com.sydato.android.app.twitter.TwitterClient;
import com.sydato.android.push.Push;
import com.sydato.android.util.ToastUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Util {

  /**
   * Returns the first account whose provider equals type, or null when none matches or the list is
   * empty; an account with a null provider throws here.
   */
  public static ProviderAccount findProviderAccount(String type, List<ProviderAccount> accounts) {
    for (ProviderAccount providerAccount : accounts) {
      if (providerAccount.getProvider().equals(type)) {
        return providerAccount;
      }
    }
    return null;
  }
  /**
   * True only when every requested type has a match in the list, so with no target types it
   * returns true; each target rescans the whole list.
   */
  public static boolean hasAllAccountTypes(List<ProviderAccount> currentAccountTypes, String... targetAccountTypes) {
    for (String targetAccount: targetAccountTypes) {
      if (Util.findProviderAccount(targetAccount, currentAccountTypes) == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Loads every stored provider account and maps each to its provider string in load order,
   * keeping duplicates.
   */
  public static List<String> createCurrentAccountTypes(ProviderAccountDao dao) {
    List<ProviderAccount> currentAccounts = dao.loadAll();
    return createCurrentAccountTypes(currentAccounts);
  }

  private static List<String> createCurrentAccountTypes(List<ProviderAccount> currentAccounts) {
    List<String> currentAccountTypes = new ArrayList<String>();
    for (ProviderAccount account : currentAccounts) {
      currentAccountTypes.add(account.getProvider());
    }
    return currentAccountTypes;
  }

  /**
   * Counts stored connections whose state column equals the given string exactly; the three
   * counters differ only in that value.
   */
  public static long getInboundConnectionCount(ConnectionDao connectionDao) {
    return connectionDao.queryBuilder().where(ConnectionDao.Properties.State.eq("inbound")).count();
  }

  public static long getOutboundConnectionCount(ConnectionDao connectionDao) {
    return connectionDao.queryBuilder().where(ConnectionDao.Properties.State.eq("outbound")).count();
  }

  public static long getActiveConnectionCount(ConnectionDao connectionDao) {
    return connectionDao.queryBuilder().where(ConnectionDao.Properties.State.eq("active")).count();
  }

  /**
   * Queued requests are dropped and the user push channel is unsubscribed before the logout call,
   * then each cached state is cleared.
   */
  public static void setUserSignedOut(Context c) {
    RequestQueue.getInstance().clear();
    Push.get(c).subscribeToUserChannel(c, false); 
    LogoutUser.logout(c);
    // Read before CurrentUserState is cleared, because the cards state instance is looked up by
    // this user id two steps later.
    String userId = CurrentUserState.getUserId(c);
    SessionState.getInstance(c).clearData();
    CurrentUserState.getInstance(c).clearData();
    CurrentUserCardsState.getInstance(userId, c).clearData();
    CurrentUserAccountsState.getInstance(c).clearData();
    ConnectionState.getInstance(c).clear();
    CurrentUserAttendingEvents.getInstance(c).clearData();
    TwitterClient.logout();
    new ProviderAccountsPersistence(c).clearProviders();
  }
  
  
  /**
   * Stores the session value, then the profile, then the provider list, and only after those
   * queues a connection refresh and subscribes to the user push channel. The sign-in record is
   * passed straight to setUserProfile, so it also serves as profile data.
   */
  public static void setUserSignedIn(UserSignInResponse.Data record, Context c) {
    SessionState.getInstance(c).setData(record.getGbst());
    setUserProfile(record, c);
    new ProviderAccountsPersistence(c).updateProviders(record.getAccounts());
    RefreshConnections.queue(c);
    Push.get(c).subscribeToUserChannel(c, true);
  }
  
  
  /**
   * The cards state is fetched by the user's id, so data.getUser() must not be null here.
   */
  public static void setUserProfile(UserProfileResponse.Data data, Context c) {
    CurrentUser currentUser = data.getUser();
    CurrentUserState.getInstance(c).setData(currentUser);
    CurrentUserCardsState.getInstance(currentUser.getId(), c).setData(data.getCards());
    CurrentUserAccountsState.getInstance(c).setData(data.getAccounts());
  }
  
  /**
   * Only the exact string female selects the female drawable; null, other casing or any other
   * value gives the male one.
   */
  public static int getDefaultAvatar(String gender) {
    if ("female".equals(gender)) {
      return R.drawable.avatar_female;
    }
    return R.drawable.avatar_male;
  }
  
  /**
   * A null or empty URL still goes through Picasso with the default drawable, because a Target has
   * no direct image setter; otherwise the gender default is the placeholder while the URL loads.
   */
  public static void setAvatar(Context c, Target target, String imageUrl, String gender){
    if (!TextUtils.isEmpty(imageUrl)) {
      // Values not starting with http, such as scheme-relative ones beginning with //, get http:
      // prepended; https values already match and pass unchanged.
      if (!imageUrl.startsWith("http")) {
        imageUrl = "http:" + imageUrl;
      }
      Picasso.with(c)
        .load(imageUrl)
        .placeholder(getDefaultAvatar(gender))
        .into(target);
    } else {
      Picasso.with(c)
      .load(getDefaultAvatar(gender))
      .into(target);
    }
  }
  
  /**
   * Same URL handling as the Target version, but the image is fitted and center-cropped to the
   * view, and the fallback is set directly on the view without Picasso.
   */
  public static void setAvatar(Context c, ImageView av, String imageUrl, String gender){
    if (!TextUtils.isEmpty(imageUrl)) {
      if (!imageUrl.startsWith("http")) {
        imageUrl = "http:" + imageUrl;
      }
      Picasso.with(c)
        .load(imageUrl)
        .placeholder(getDefaultAvatar(gender))
        .fit().centerCrop()
        .into(av);
    } else {
      av.setImageResource(getDefaultAvatar(gender));
    }
  }
  
  /**
   * Inserts -60 before the last dot, so photo.jpg becomes photo-60.jpg. A value with no dot is
   * left as is, and null or empty falls through to the default avatar in setAvatar.
   */
  public static void setAvatarThumbnail(Context c, ImageView av, String imageUrl, String gender){
    if (imageUrl != null) {
      int insertPos = imageUrl.lastIndexOf(".");
      if (insertPos != -1) {
        imageUrl = imageUrl.substring(0, insertPos) + "-60" + imageUrl.substring(insertPos, imageUrl.length());        
      }
    }    
    setAvatar(c, av, imageUrl, gender);
    
  }
  
  /**
   * Cover counterpart of the avatar loader: the same http: prefixing, with one cover placeholder
   * regardless of gender.
   */
  public static void setCover(Context c, ImageView av, String imageUrl){
    if (!TextUtils.isEmpty(imageUrl)) {
      if (!imageUrl.startsWith("http")) {
        imageUrl = "http:" + imageUrl;
      }
      Picasso.with(c)
        .load(imageUrl)
        .placeholder(R.drawable.cover_placeholder)
        .fit().centerCrop()
        .into(av);
    } else {
      av.setImageResource(R.drawable.cover_placeholder);
    }
  }
  

  /**
   * File versions skip URL handling; a null file shows the fallback drawable directly on the view.
   */
  public static void setAvatar(Context c, ImageView av, File imageFile, String gender){
    if (imageFile != null) {
      Picasso.with(c)
        .load(imageFile)
        .placeholder(getDefaultAvatar(gender))
        .fit().centerCrop()
        .into(av);
    } else {
      av.setImageResource(getDefaultAvatar(gender));
    }        
  }
  
  public static void setCover(Context c, ImageView av, File imageFile){
    if (imageFile != null) {
      Picasso.with(c)
        .load(imageFile)
        .placeholder(R.drawable.cover_placeholder)
        .fit().centerCrop()
        .into(av);
    } else {
      av.setImageResource(R.drawable.cover_placeholder);
    }        
  }
  
  /**
   * Keeps the names of device accounts that match the email pattern, in the order the account
   * manager returns them, dropping repeats; the result may be empty.
   */
  public static List<String> getUserEmails(Context context) {
    ArrayList<String> candidates = new ArrayList<String>();
    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
    Account[] accounts = AccountManager.get(context).getAccounts();
    for (Account account: accounts) {
      if (emailPattern.matcher(account.name).matches()) {
        String possibleEmail = account.name;
        if (!candidates.contains(possibleEmail)) {
          candidates.add(possibleEmail);
        }
      }
    }
    return candidates;    
  }
  
  /**
   * Suggestions are read once, when this is called, so accounts added later only appear after it
   * is called again.
   */
  public static void attachEmailAutoCompleter(AutoCompleteTextView emailField) {
    ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(
        emailField.getContext(),
        R.layout.auto_complete_textview_dropdown,
        getUserEmails(emailField.getContext()));          
         
    emailField.setThreshold(0);//will start working from first character
    emailField.setAdapter(emailAdapter);  
  }

  /**
   * Checks run in order and stop at the first failure, each showing one centered toast: either
   * name blank, then first name too long, then last name too long. Both blank checks run, and
   * either one being blank gives the single full-name message.
   */
  public static boolean validateName(Context context, String firstname, String lastname) {
    if (isNameEmpty(firstname) | isNameEmpty(lastname)) {
      ToastUtil.showToastCenter(context, R.string.FULL_NAME_REQUIRED);
      return false;
    } else if(isNameTooLong(firstname)) {
      ToastUtil.showToastCenter(context, R.string.FIRST_NAME_LENGTH);
      return false;
    } else if(isNameTooLong(lastname)) {
      ToastUtil.showToastCenter(context, R.string.LAST_NAME_LENGTH);
      return false;
    }

    return true;
  }

  /**
   * Null, empty or space-only names count as empty; only plain space characters are stripped
   * before the check.
   */
  private static boolean isNameEmpty(String name) {
    return ((name == null) || TextUtils.isEmpty(name.replaceAll(" ", "")));
  }

  /**
   * Counts raw length, spaces included: 50 characters pass, 51 fail. Null never reaches here,
   * because validateName rejects it as empty first.
   */
  private static boolean isNameTooLong(String name) {
    return name.length() > 50;
  }
}
