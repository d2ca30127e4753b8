package tv.vhx.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.ModalBaseFragment
import tv.vhx.R
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.purchase.PurchaseInfo
import tv.vhx.api.models.video.Video
import tv.vhx.branded.getBrandedProductApiClient

/** A video's screen: its name and description. */
class VideoDetailFragment : ModalBaseFragment() {

    companion object {
        private const val VIDEO_ID_EXTRA = "video.id"
        private const val PARENT_ID_EXTRA = "video.parent.id"
        private const val START_WATCHING_EXTRA = "video.start.watching"
        private const val PARENT_PURCHASE_ID_EXTRA = "video.parent.purchase.id"
        private const val PURCHASE_BUTTON_TEXT_EXTRA = "video.purchase.button.text"
        private const val BASE_URL_EXTRA = "video.base.url"
        private const val PURCHASE_INFOS_EXTRA = "video.purchase.infos"

        fun newInstance(id: Long,
                        parentId: Long? = null,
                        startWatching: Boolean = false,
                        parentPurchaseId: Long? = null,
                        purchaseButtonText: String? = null,
                        baseUrl: String? = null,
                        purchaseInfos: ArrayList<PurchaseInfo>? = null) = VideoDetailFragment().apply {
            arguments = Bundle().apply {
                putLong(VIDEO_ID_EXTRA, id)
                parentId?.let { putLong(PARENT_ID_EXTRA, it) }
                putBoolean(START_WATCHING_EXTRA, startWatching)
                parentPurchaseId?.let { putLong(PARENT_PURCHASE_ID_EXTRA, it) }
                putString(PURCHASE_BUTTON_TEXT_EXTRA, purchaseButtonText)
                putString(BASE_URL_EXTRA, baseUrl)
                putSerializable(PURCHASE_INFOS_EXTRA, purchaseInfos)
            }
        }

        /** A trailer plays at once. */
        fun newInstanceForTrailer(trailerId: Long) = newInstance(trailerId, startWatching = true)
    }

    var video: Video? = null
        private set

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflate(inflater, R.layout.fragment_video_detail, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        VimeoOTTApiClient.getBrandedProductApiClient().video(requireArguments().getLong(VIDEO_ID_EXTRA))
                .get(VimeoOTTApiClient.VideoApiClient.FetchPriorityStrategy.REMOTE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { showNoNetworkOverlay() }, onNext = {
                    video = it
                    findViewById<TextView>(R.id.video_title)?.text = it.name
                    findViewById<TextView>(R.id.video_description)?.text = it.description
                })
                .addTo(disposables)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }
}
