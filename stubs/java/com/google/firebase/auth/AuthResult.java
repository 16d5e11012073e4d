// Stand-in for Firebase Authentication's sign-in result (see FirebaseAuth): the code only names the type.
package com.google.firebase.auth;

public interface AuthResult {
}
