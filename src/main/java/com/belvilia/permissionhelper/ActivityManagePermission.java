package com.belvilia.permissionhelper;

import android.support.v7.app.AppCompatActivity;

/**
 * Base class of MainActivity; MainActivity calls only AppCompatActivity's members through it.
 */
public class ActivityManagePermission extends AppCompatActivity {
}
