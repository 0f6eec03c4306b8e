/*
 * Shows the activity_nav_test layout and adds no listeners or state of its own.
 */
package br.com.belvizo.luccastoonplugin.views

import android.app.Activity
import android.os.Bundle
import br.com.belvizo.luccastoonplugin.R

class NavTestActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nav_test)
    }
}
