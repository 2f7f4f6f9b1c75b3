/*
 * Hosts the challenge search screen and, when a region is given, shows a banner image for it.
 * `start` puts the region into the intent as a serializable extra under "ARG_REGION". With an icon
 * view, it also launches a shared-element transition named "region". `onCreate` sets the theme,
 * wires up a toolbar with a close icon and no title, then reads the same extra back to pick the
 * banner.
 */
package com.melvetor.stepsapp.challenges.find

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import appstate.PremiumActivity
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.challenges.my.MyChallengesFragment

class FindChallengesActivity : PremiumActivity() {

  companion object {
    /**
     * When iconView is non-null it becomes a shared element under the transition name "region";
     * the animation only matches if a view in the new layout carries that same name.
     */
    fun start(activity: Activity, iconView: ImageView?, region: MyChallengesFragment.City?) {
      val intent = Intent(activity, FindChallengesActivity::class.java)
      intent.putExtra("ARG_REGION", region)
      if (iconView != null) {
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            activity,
            iconView,
            "region")
        activity.startActivity(intent, options.toBundle())
      } else {
        activity.startActivity(intent)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The theme is applied before super.onCreate and setContentView so the layout inflated below
    // is styled with it.
    setTheme(R.style.MaterialTheme)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_find_challenges)
    val toolbar: Toolbar? = findViewById(ViewIds.toolbar)
    setSupportActionBar(toolbar)
    supportActionBar?.title = ""
    supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
    supportActionBar?.setDisplayShowTitleEnabled(true)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    // The cast allows null because start accepts a null region; null, or any city other than GRAZ
    // or BERLIN, leaves the layout's own image untouched.
    val region = intent.getSerializableExtra("ARG_REGION") as MyChallengesFragment.City?
    when (region) {
      MyChallengesFragment.City.GRAZ -> findViewById<AppCompatImageView>(ViewIds.image).setImageResource(R.drawable.challenge_banner___let_s_go_graz)
      MyChallengesFragment.City.BERLIN -> findViewById<AppCompatImageView>(ViewIds.image).setImageResource(R.drawable.challenge_banner___30mal30)
      else -> {}
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // The home button shows the close icon set above, so pressing it finishes the screen; the
      // call still falls through to the superclass for its result.
      android.R.id.home -> finish()
    }
    return super.onOptionsItemSelected(item)
  }
}
