package tv.vhx.tv.home

import androidx.fragment.app.FragmentActivity

class TvHomeActivity : FragmentActivity()
