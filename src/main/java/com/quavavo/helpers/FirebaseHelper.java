/*
 * Reads and writes user records in the Realtime Database under a users node. Each record is keyed
 * by the user's email, with the characters the database forbids in keys stripped by
 * fireBaseSafeString. The constructor starts a custom-token sign-in tied to the given activity and
 * only logs the outcome; the read and write methods do not wait for it. getUserByEmail reports
 * through FetchUserCallback, and EMAIL_NOT_FOUND is the failure text for both a null email and a
 * missing record.
 */
package com.quavavo.helpers;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quavavo.Constants;
import com.quavavo.model.FirebaseUser;
import com.quavavo.utils.Log;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class FirebaseHelper {
  private static final String TAG = "Firebase Helper";

  public static final String EMAIL_NOT_FOUND = "Email_Not_Found";

  private DatabaseReference baseRef;
  private DatabaseReference usersRef;

  //Initialize for one specific Activity
  public FirebaseHelper(final Activity activity) {
    baseRef = FirebaseDatabase.getInstance().getReference();
    usersRef = baseRef.child("users");

    FirebaseAuth auth = FirebaseAuth.getInstance();
    auth.signInWithCustomToken(Constants.FIREBASE_SECRET)
        .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
          @Override
          public void onComplete(@NonNull Task<AuthResult> task) {
            if (task.isSuccessful()) {
              android.util.Log.d(TAG, "signInWithCustomToken:success");
            } else {
              android.util.Log.w(TAG, "signInWithCustomToken:failure",
                  task.getException());
            }
          }
        });
  }

  /**
   * A handler, when given, hears how the write ended.
   */
  public void createUser(FirebaseUser user, DatabaseReference.CompletionListener handler) {
    // The same email always maps to the same child, so this overwrites any record already stored
    // for it.
    DatabaseReference usersChild = usersRef.child(fireBaseSafeString(user.getEmail()));
    if (handler != null) {
      usersChild.setValue(user, handler);
    } else {
      usersChild.setValue(user);
    }
  }

  public void updateDisneyEnabledTrue(FirebaseUser user) {
    DatabaseReference usersChild = usersRef.child(fireBaseSafeString(user.getEmail()));
    Map<String, Object> update = new HashMap<String, Object>();
    update.put("disneyEnabled", true);
    // updateChildren changes only the listed field and leaves the rest of the record as it is.
    usersChild.updateChildren(update);
  }

  public void getUserByEmail(final String email, final FetchUserCallback callback) {
    if (email == null) {
      Log.d("Email Not Found:" + email);
      callback.onFailure(EMAIL_NOT_FOUND);
      return;
    }

    DatabaseReference userChild = usersRef.child(fireBaseSafeString(email));
    // Reads the record once and then detaches, rather than listening for later changes.
    userChild.addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
              FirebaseUser user = dataSnapshot.getValue(FirebaseUser.class);
              callback.onSuccess(user);
              return;
            } else {
              callback.onFailure(EMAIL_NOT_FOUND);
            }
          }

          @Override
          public void onCancelled(DatabaseError databaseError) {
            // Database errors arrive as failure text prefixed with "Error:", so callers can tell
            // them apart from EMAIL_NOT_FOUND.
            callback.onFailure("Error: " + databaseError.getMessage());
          }
        }
    );
  }

  public static String fireBaseSafeString(String string) {
    return string.replaceAll("(\\.|#|\\$|\\[|\\])", "");
  }

  public interface FetchUserCallback {
    void onSuccess(FirebaseUser user);

    void onFailure(String failure);
  }
}
