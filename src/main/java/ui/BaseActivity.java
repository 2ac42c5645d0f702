package ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The recordings screen's superclass: an AppCompatActivity, so the screen has an action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
