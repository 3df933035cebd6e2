// Stand-in for Firebase's Kotlin entry point (Firebase needs a Google project and its servers):
// the receiver of the service extension properties such as `Firebase.dynamicLinks`.
package com.google.firebase.ktx

object Firebase
