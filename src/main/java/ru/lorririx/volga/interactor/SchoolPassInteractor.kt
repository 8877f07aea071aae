/*
 * Sets up a school pass by tracking the newest pending binding, a per-user photo file, and face
 * detection on picked images. observeBinding compares the pending id with a long stored in prefs:
 * on a forced reset for a new id it deletes the photo, stores the id and emits a reset result;
 * otherwise it emits the current photo file. All photo operations use the name built by photoName
 * from the current user id, so deleting, saving and reading affect the same file. cropFaceFromUri
 * loads a bitmap, detects faces and crops around the largest one.
 */
package ru.lorririx.volga.interactor

import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri

import app.data.PrefsStore
import data.SchoolRepo

import app.interactors.AuthInteractor
import app.interactors.ImageCropper
import app.interactors.WalletInteractor

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.io.File

import javax.inject.Inject

import files.FileManager

import recognition.Face
import recognition.ImageRecognition

import app.util.ResourceManager

import mappers.PassMapper

import items.WalletListItem

import ru.lorririx.volga.model.Balance
import ru.lorririx.volga.model.WalletPreset
import ru.lorririx.volga.model.school.SnilsConfirmCode
import ru.datapax.mosobl.R

class SchoolPassInteractor @Inject constructor(
    private val authInteractor: AuthInteractor,
    private val walletInteractor: WalletInteractor,
    private val cropInteractor: ImageCropper,
    private val schoolRepo: SchoolRepo,
    private val prefRepo: PrefsStore,
    private val imageRecognition: ImageRecognition,
    private val passMapper: PassMapper,
    private val fileManager: FileManager,
    private val rm: ResourceManager
) {
    fun observeBinding(forceReset: Boolean): Observable<BindingResult> {
        return schoolRepo.getBindings()
            .map {
                // Picks the binding with the highest id; an empty list throws here, and that error
                // ends the whole observable.
                it.maxByOrNull { binding ->
                    binding.id
                }
                    ?: throw IllegalStateException(rm.getString(R.string.school_empty_pending))
            }
            .flatMapSingle { pending ->
                prefRepo.observeLong(PREF_SNILS_FOR_RESET)
                    .flatMap {
                        // A different pending binding: drop the stored photo and remember the new id
                        if (forceReset && pending.id != it) {
                            // The new id is saved only after the delete completes, so a failed
                            // delete leaves the old id stored and a later forced call tries the
                            // reset again.
                            deletePhotoFile()
                                .andThen(prefRepo.saveLong(PREF_SNILS_FOR_RESET, pending.id))
                                .andThen(
                                    Single.just(
                                        BindingResult(
                                            id = pending.id,
                                            photo = null,
                                            isReset = true
                                        )
                                    )
                                )
                        } else {
                            // Reached when no reset is forced or the stored id already matches, so
                            // the existing photo is kept and isReset is false.
                            getPhoto()
                                .map {
                                    BindingResult(
                                        id = pending.id,
                                        photo = it,
                                        isReset = false
                                    )
                                }
                        }
                    }
            }
            .subscribeOn(Schedulers.io())
    }

    fun observeConfirmCode(id: Long): Observable<SnilsConfirmCode> =
        schoolRepo.getConfirmationCode(id)
            .subscribeOn(Schedulers.io())

    fun getPhoto(): Single<File> {
        return photoName()
            .flatMap { name -> Single.fromCallable { fileManager.photoFile(name) } }
    }

    fun observeWallets(walletTypeId: Int): Observable<List<WalletListItem>> {
        // combineLatest emits only once both sources have emitted, then again on every later
        // emission of either one.
        return Observable.combineLatest(
            schoolRepo.presets(walletTypeId),
            walletInteractor.getBalance(),
            BiFunction { presets: List<WalletPreset>, balance: Balance ->
                passMapper.toWalletItems(presets, balance.wallets)
            }
        )
            .subscribeOn(Schedulers.io())
    }

    /**
     * first(listOf()) takes the first list of wallet types, or an empty list if the stream
     * completes without one; no match then throws NoSchoolException, so a success never carries
     * null.
     */
    fun findSchoolWalletId(locationId: Long): Single<Int?> = walletInteractor.getWalletTypes()
        .first(listOf())
        .map {
            it.firstOrNull { walletType ->
                walletType.locationId == locationId && walletType.categoryId == 3
            }
                ?.id
                ?: throw NoSchoolException()
        }

    fun cropFaceFromUri(uri: Uri, size: Int): Single<PhotoResult> = cropInteractor.loadBitmap(uri, size)
        .flatMap { bitmap ->
            imageRecognition.detectFaces(bitmap)
                .flatMap { faces ->
                    if (faces.isEmpty()) {
                        // With no face found, the original uri is returned unchanged and flagged
                        // as faceless.
                        Single.just(PhotoResult(uri, false))
                    } else {
                        cropFace(faces, bitmap)
                    }
                }
        }

    /**
     * The Boolean result of File.delete is discarded, so a missing file still completes normally.
     */
    fun deletePhotoFile(): Completable = getPhoto().flatMapCompletable { Completable.fromAction { it.delete() } }

    fun savePhoto(file: File): Completable =
        photoName().flatMapCompletable { Completable.fromCallable { fileManager.copyPhoto(file, it) } }

    /**
     * Unlike deletePhotoFile, this removes the photo through the file manager by name and runs on
     * the io scheduler.
     */
    fun deletePhotoByName(): Completable =
        photoName()
            .flatMapCompletable {
                Completable
                    .fromCallable { fileManager.deletePhoto(it) }
            }
            .subscribeOn(Schedulers.io())

    private fun cropFace(faces: List<Face>, photoBitmap: Bitmap): Single<PhotoResult> {
        val face = findLargestFace(faces)
        // The crop extends half a face height beyond it; a face 200 tall gives size 300, and 150
        // is passed to cropAroundPoint.
        val size = (face.height * 1.5).toInt()

        return cropInteractor.cropAroundPoint(photoBitmap, face.center, size / 2)
            .map {
                PhotoResult(it, true)
            }
    }

    private fun findLargestFace(faces: List<Face>): Face = faces
        .maxByOrNull {
            // Compares faces by area; the empty fallback face is never used from cropFace, because
            // cropFaceFromUri calls it only with a non-empty list.
            it.width * it.height
        } ?: Face(Point(), 0f, 0f)

    private fun photoName(): Single<String> = authInteractor.currentUserId()
        .map {
            // A user id of 42 yields "school_photo_42.jpg".
            String.format(PHOTO_NAME_FORMAT, it.toString())
        }

    data class BindingResult(
        val id: Long,
        val photo: File?,
        val isReset: Boolean
    )

    data class PhotoResult(
        val uri: Uri,
        val hasFace: Boolean
    )

    /**
     * Signals that no wallet type matches the location with category id 3.
     */
    class NoSchoolException: Exception()

    companion object {
        /**
         * Holds the pending binding id for which the photo was last reset.
         */
        private const val PREF_SNILS_FOR_RESET = "pref_snils_for_reset"
        private const val PHOTO_NAME_FORMAT = "school_photo_%s.jpg"
    }
}
