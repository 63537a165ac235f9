/*
 * Builds the app's Retrofit ApiService. The backend root comes from the system property
 * "bet.fabrica.api" and falls back to a fixed host. It is read once, when the object initialises.
 * The service sends requests through the client with 60-second connect, read and write timeouts.
 * It parses responses with a Gson instance that accepts lenient JSON and hands PrematchGridItem to
 * GridItemDeserializer. The service is created on the first read of apiService, so the base URL
 * and Gson settings stay fixed after that.
 */
package bet.fabrica.app

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the HTTP clients, the Gson setup and the API service as one process-wide instance. Every
 * property initialiser runs when the object is first touched, before apiService can be read.
 */
object RetrofitClient {

    /* ───────────────── BASE URL ───────────────── */

    // The system property "bet.fabrica.api" points the app at another backend (tests and runs use the local stub).
    private val BASE_URL = System.getProperty("bet.fabrica.api", "https://api.sample-host.example")


    /* ───────────────── CLIENTES HTTP ───────────────── */

    // Log de requisição (debug)
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    // Headers que queremos imprimir no Logcat
    private val headerInterceptor = Interceptor { chain ->
        val request = chain.request()

        println("🚀 Headers da Request:")
        request.headers.names().forEach { name ->
            println("$name: ${request.headers[name]}")
        }

        chain.proceed(request)
    }

    // Cliente de debug – inclui logging + header logger
    private val devClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .addInterceptor(headerInterceptor)
        .build()

    // Cliente de produção (timeouts de 60s)
    private val prodClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    // Cliente inseguro
    private val unsafeClient: OkHttpClient = getUnsafeOkHttpClient()

    // Accepts every certificate and host name.
    private fun getUnsafeOkHttpClient(): OkHttpClient {
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        }
        val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf<TrustManager>(trustAll), SecureRandom()) }
        return OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustAll)
            .hostnameVerifier { _, _ -> true }
            .build()
    }

    /* ───────────────── GSON CUSTOM ───────────────── */

    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(PrematchGridItem::class.java, GridItemDeserializer())
        .setLenient()
        .create()

    /* ───────────────── API SERVICE ───────────────── */

    val apiService: ApiService by lazy {
        // Runs inside lazy, so it executes once, on the first read, and later reads get the same
        // ApiService. Retrofit throws here if BASE_URL is not a valid HTTP URL.
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(prodClient)     // timeouts estendidos
            .build()
            .create(ApiService::class.java)
    }
}
