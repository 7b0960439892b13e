/*
 * Empty package-private type that only gives Status.errors its element type.
 */
package com.hf.appliftsdk.android.backend.model.assets;

class Error {

}
