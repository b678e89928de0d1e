/*
 * Shows a document whose URL arrives in the arguments, downloading it once into the app cache and
 * reusing that copy afterwards. The view model holds the URL, the title and the document type, and
 * the type is derived from the URL. That type shapes the cached file name and decides how the file
 * is opened. PDFs are rendered in place by the PDFView, while DOC and DOCX paths are handed back
 * to the previous navigation destination and this screen is popped. An inProgress flag keeps
 * loadPdf to one fetch at a time, and the download callbacks post every view and flag change to
 * the main thread.
 */
package com.valterel.kahunas.textView

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.net.toFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIODocumentType
import com.pdfview.PDFView
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class PDFViewFragment : Fragment() {
    private lateinit var viewModel: TextViewViewModel

    /**
     * Set at the start of loadPdf. It is cleared on the cache-hit, failed-request,
     * unsuccessful-response and finished-download paths.
     */
    private var inProgress = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_p_d_f_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(TextViewViewModel::class.java)
        if (viewModel.docUrl.isNullOrEmpty()) {
            viewModel.docUrl = arguments?.getString("docUrl") ?: ""
        }
        if (viewModel.title.isNullOrEmpty()) {
            viewModel.title = arguments?.getString("title") ?: ""
        }

        // Must run before loadPdf, whose mime type, cache file name and way of opening the file
        // all depend on documentType.
        getFileType()

        setData()
        loadPdf()
        setTheme()
        setOptionButton()

        requireView().findViewById<ImageButton>(R.id.back_btn)?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    fun setData() {
        requireView().findViewById<TextView>(R.id.header_main_title)?.text = viewModel.title ?: ""
    }

    private fun setOptionButton() {
        // The download button is hidden only when the URL contains "pdf" and the coach id equals
        // this fixed value. Otherwise it is shown and opens the URL in an outside app.
        if ((viewModel.docUrl ?: "").contains("pdf")
            && KIOThemeManager.shared.getCoachId() == "f20f4211-a338-4b11-bc4d-df9deabfd5f0"
        ) {
            requireView().findViewById<ImageButton>(R.id.download_button)?.visibility = View.GONE
        } else {
            requireView().findViewById<ImageButton>(R.id.download_button)?.visibility =
                View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.download_button)
                ?.setOnClickListener {
                    // Starting the view intent can throw when no installed app handles the URL, so
                    // the failure is only logged.
                    try {
                        context?.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(viewModel.docUrl ?: "")
                            )
                        )
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
        }
    }

    fun setTheme() {
        val accentColor = KIOThemeManager.shared.accentColor()?.toInt() ?: return
    }

    private fun setPDF(uri: Uri) {
        try {
            // toFile accepts only file-scheme URIs, which Uri.fromFile produces. A render error is
            // logged and leaves the view blank.
            requireView().findViewById<PDFView>(R.id.activity_main_pdf_view)?.fromFile(uri.toFile())?.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    fun loadPdf() {
        if (inProgress) return

        inProgress = true
        // The mime type is passed only to guessFileName, where it can shape the extension of the
        // cached file name.
        val mimeType = when (viewModel.documentType) {
            KIODocumentType.DOC -> "application/doc"
            KIODocumentType.DOCX -> "application/docx"
            else -> "application/pdf"
        }

        val filename =
            URLUtil.guessFileName(viewModel.docUrl ?: "", null, mimeType)
        // The cache file name comes from the URL, so a document fetched before is reopened from
        // disk without a request; the whole URL's hash goes in front, so another document of the
        // same file name is not taken for it.
        val pdf = File(context?.cacheDir, "${(viewModel.docUrl ?: "").hashCode()}-$filename")

        // A readable cached copy is opened at once, with no progress bar and no request. A type
        // other than PDF, DOC or DOCX opens nothing.
        if (pdf.exists() && pdf.canRead()) {
            when (viewModel.documentType) {
                KIODocumentType.PDF -> {
                    setPDF(Uri.fromFile(pdf))
                }
                KIODocumentType.DOC -> {
                    openDocFile(pdf)
                }
                KIODocumentType.DOCX -> {
                    openDocFile(pdf)
                }
                else -> {}
            }
            inProgress = false
            return;
        }

        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        val okHttpClient = OkHttpClient.Builder()
            .build()
        val request: Request = Request.Builder()
            .url(viewModel.docUrl ?: "")
            .build()
        val call = okHttpClient.newCall(request)

        // OkHttp runs these callbacks on a background thread, so each view and flag change is
        // posted to the main looper.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {

                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post {
                    // Clearing the flag lets a later loadPdf call try again. A failed request
                    // shows no message; the progress bar is only hidden.
                    inProgress = false
                    view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility =
                        View.GONE
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.post {
                        inProgress = false
                        view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility =
                            View.GONE
                    }
                    return
                }

                // The bytes go to a side file that becomes pdf only once complete, so a download
                // broken off leaves no partial pdf to be opened from the cache later.
                val downloadedFile = File(pdf.path + ".part")
                val body: ResponseBody = response.body!!
                val input: InputStream = BufferedInputStream(body.byteStream())
                val output: OutputStream = FileOutputStream(downloadedFile)
                input.copyTo(output)
                output.flush()
                output.close()
                input.close()
                body.close()
                // Once renamed, the file is found by the cache check above on later loads, so no
                // new request is made.
                downloadedFile.renameTo(pdf)

                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post {
                    // A screen left before the download ended shows nothing; the file is cached.
                    if (view == null) {
                        inProgress = false
                        return@post
                    }
                    when (viewModel.documentType) {
                        KIODocumentType.PDF -> {
                            setPDF(Uri.fromFile(pdf))
                        }
                        KIODocumentType.DOC -> {
                            openDocFile(pdf)
                        }
                        KIODocumentType.DOCX -> {
                            openDocFile(pdf)
                        }
                        else -> {}
                    }
                    inProgress = false
                    requireView().findViewById<ProgressBar>(R.id.progress_bar)?.visibility =
                        View.GONE
                }
            }
        })
    }

    private fun getFileType() {
        viewModel?.let { viewModel ->
            viewModel.documentType = Extensions.getDocumentType(viewModel.docUrl ?: "")        }
    }

    private fun openDocFile(file: File) {
        // Before popping, the file path is stored under the key RESULT_FROM_PDF_FRAGMENT in the
        // previous entry's saved state, where the screen below can read it. With no previous
        // entry, only the pop happens.
        val previousBackStackEntry = findNavController().previousBackStackEntry
        previousBackStackEntry?.savedStateHandle?.set("RESULT_FROM_PDF_FRAGMENT", file.path)
        findNavController().popBackStack()
    }
}
