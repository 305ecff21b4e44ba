/*
 * Plain AppCompatActivity subclass that adds no members of its own.
 */
package com.fenlatro.hochat.ui.base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseStyleActivity extends AppCompatActivity {
}
