/*
 * Wraps one Realm instance with the queries and writes for the login, contacts, scanned email sync
 * rows, auto package sync rows, check-in package rows and three single-row configuration tables.
 * The Realm passed to any constructor is stored in a companion field, so every method of every
 * instance works on whichever Realm was passed last, and a call made before any construction
 * throws on the !! dereference. Most writes begin a transaction only when none is open and then
 * commit, so a transaction a caller already opened is committed by the first such write. An auto
 * package check-in writes a sync row and a check-in row under one shared id, and
 * updateCheckOutStatus later uses that id to carry checkout data from the sync row to the check-in
 * row.
 */
package com.example.irisfbr.database

import com.dalvalia.kotlin.UtilMethods
import com.telsavik.pictamail.Models.AutoPackageSyncModel
import com.telsavik.pictamail.Models.CheckInPackageModel
import com.telsavik.pictamail.Models.ContactsModel
import com.telsavik.pictamail.Models.EmailConfigurationModel
import com.telsavik.pictamail.Models.EmailSettingsModel
import com.telsavik.pictamail.Models.EmailSyncModel
import com.telsavik.pictamail.Models.LoginModel
import com.telsavik.pictamail.Models.SmsConfigurationModel
import com.telsavik.pictamail.SharedResources
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

class RealmManager(realm: Realm) {

    companion object {
        /**
         * Shared by all instances; Realm instances are bound to the thread that opened them, so
         * every call here must come from that thread.
         */
        var realmObject: Realm? = null
    }

    init {
        // Replaces the Realm that any earlier instance stored, which also redirects calls made
        // through those earlier instances.
        realmObject = realm
    }

    fun getLogin(): LoginModel? {
        // Returns a managed object that reflects later writes and becomes invalid once addLogin
        // deletes that row.
        return realmObject!!.where(LoginModel::class.java).findFirst()
    }

    fun addLogin(loginModel: LoginModel) {
        // Looked up before the transaction so that the delete of the stored login and the insert
        // of the new one land in a single commit.
        val result = realmObject!!.where(LoginModel::class.java).findFirst()
        if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
        result?.deleteFromRealm()
        realmObject!!.insertOrUpdate(loginModel)
        realmObject!!.commitTransaction()
    }

    // CONTACTS LIST DATA
    fun insertContactsInDb(contactsModelList: ArrayList<ContactsModel>) {
        // Each contact is handled on its own, with a separate commit per step; if the list holds
        // two contacts with mailbox 5, the second replaces the first, so the last one wins.
        for (contactsModel in contactsModelList) {
            val checkContact = realmObject!!.where(ContactsModel::class.java)
                .equalTo("MailboxNum", contactsModel.mailboxNum).findFirst()

            if (checkContact == null) {
                if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
                realmObject!!.insertOrUpdate(contactsModel)
                realmObject!!.commitTransaction()
            } else {
                if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
                // The old row is gone after this commit and the new one appears only after the
                // next, so a reader in between sees no contact for this mailbox.
                checkContact.deleteFromRealm()
                realmObject!!.commitTransaction()
                if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
                realmObject!!.insertOrUpdate(contactsModel)
                realmObject!!.commitTransaction()
            }
        }
    }

    fun updateEmailSyncModelListInDb(mEmailSyncModel: List<EmailSyncModel>) {

        // Each matched row is flagged in its own transaction; ids with no stored row are skipped.
        // The lookup uses only the incoming emailId, so the list may hold detached copies.
        for (mList in mEmailSyncModel) {
            var emails = realmObject!!.where(EmailSyncModel::class.java)
                .equalTo("emailId", mList.emailId).findFirst()
            if (emails != null) {
                // emails is the managed row, so setting the flag inside executeTransaction stores
                // it.
                realmObject!!.executeTransaction { realm -> emails.isEmailSent = true }
            }
        }

    }

    fun updatePackageSyncModelEmailListInDb(mAutoPackageSyncModel: AutoPackageSyncModel) {

        // Marks the stored row with the same emailId as emailed; when none exists nothing changes.
        val emails = realmObject!!.where(AutoPackageSyncModel::class.java)
            .equalTo("emailId", mAutoPackageSyncModel.emailId).findFirst()
        if (emails != null) {
            realmObject!!.executeTransaction { realm -> emails.isEmailSent = true }
        }


    }

    fun updateAutoPackageSyncModelListInDb(mEmailSyncModel: ArrayList<AutoPackageSyncModel>) {

        // Same per-row flagging as updateEmailSyncModelListInDb, applied to auto package rows.
        for (mList in mEmailSyncModel) {
            val emails = realmObject!!.where(AutoPackageSyncModel::class.java)
                .equalTo("emailId", mList.emailId).findFirst()
            if (emails != null) {
                realmObject!!.executeTransaction { realm -> emails.isEmailSent = true }
            }
        }

    }

    fun getAllCheckInPackage(): RealmResults<AutoPackageSyncModel> {
        // This filter matches the one in updateCheckOutStatus, so the rows listed here are the
        // ones a following call to it would check out.
        return realmObject!!.where(AutoPackageSyncModel::class.java)
            .equalTo("isEmailSent", true).equalTo("isCheckOut", false).findAll()

    }

    fun updateCheckOutStatus() {

        // Packages already emailed and not yet checked out.
        val autopackages = realmObject!!.where(AutoPackageSyncModel::class.java)
            .equalTo("isEmailSent", true).equalTo("isCheckOut", false).findAll()

        // The sync row is marked in its own transaction before its check-in row is looked up, so
        // the two rows are committed separately.
        for (mList in autopackages) {
            realmObject!!.executeTransaction {
                mList.isCheckOut = true
            }

            // The check-in row is found by a packageId equal to this sync row's emailId, the id
            // insertAutoPackageSyncModelInDb gave both rows; with no match only the flag above
            // changes.
            var model = realmObject!!.where(CheckInPackageModel::class.java)
                .equalTo("packageId", mList.emailId).findFirst()
            if (model != null) {
                realmObject!!.executeTransaction {
                    // Display fields are copied again from the sync row at checkout, so edits made
                    // to the sync row after check-in reach the check-in row here, and type is set
                    // to the package constant.
                    model.checkOutDate =
                        UtilMethods.currentDate
                    model.mailboxId = mList.mailBoxID
                    model.packageSize = mList.packageSize
                    model.type = SharedResources.isPackage

                    model.name = mList.receiverName
                    model.email = mList.toEmail
                    model.phone = mList.phoneNum

                    model.referenceNo = mList.packageReferenceNumber

                    model.checkOutStatus = true


                }
            }

        }

    }

    fun updatePackageSyncModelSMSListInDb(mAutoPackageSyncModel: AutoPackageSyncModel) {

        // Flags the stored row as texted; a model with no stored match is ignored.
        var emails = realmObject!!.where(AutoPackageSyncModel::class.java)
            .equalTo("emailId", mAutoPackageSyncModel.emailId).findFirst()
        if (emails != null) {
            realmObject!!.executeTransaction { realm -> emails.isSMSSent = true }
        }
    }

    fun updateEmailSyncModelInDb(mEmailSyncModel: EmailSyncModel) {
        // Replaces by emailId; the model is stored with the id it carries, while
        // insertEmailSyncModelInDb assigns a new one.
        val checkEmailExists = realmObject!!.where(EmailSyncModel::class.java)
            .equalTo("emailId", mEmailSyncModel.emailId).findFirst()

        if (checkEmailExists == null) {
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            realmObject!!.insertOrUpdate(mEmailSyncModel)
            realmObject!!.commitTransaction()
        } else {
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            checkEmailExists.deleteFromRealm()
            realmObject!!.commitTransaction()
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            realmObject!!.insertOrUpdate(mEmailSyncModel)
            realmObject!!.commitTransaction()

        }
    }

    fun insertOrUpdateContactInDb(contactsModel: ContactsModel) {
        // Replaces the contact with the same mailbox number or adds it when none exists, using the
        // same two-commit replacement as insertContactsInDb.
        val checkContact = realmObject!!.where(ContactsModel::class.java)
            .equalTo("MailboxNum", contactsModel.mailboxNum).findFirst()

        if (checkContact == null) {
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            realmObject!!.insertOrUpdate(contactsModel)
            realmObject!!.commitTransaction()
        } else {
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            checkContact.deleteFromRealm()
            realmObject!!.commitTransaction()
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            realmObject!!.insertOrUpdate(contactsModel)
            realmObject!!.commitTransaction()
        }
    }

    fun deleteAllScannedImages(): Unit {
        if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
        // Deletes every email sync row, sent or not; on an empty table nothing is removed and the
        // commit still runs.
        realmObject!!.where(EmailSyncModel::class.java).findAll().deleteAllFromRealm()
        realmObject!!.commitTransaction()
    }

    fun deleteAllAutoPackageImages(): Unit {
        if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
        // Empties only the auto package sync table; check-in rows made from it stay, and
        // updateCheckOutStatus can no longer reach them.
        realmObject!!.where(AutoPackageSyncModel::class.java).findAll().deleteAllFromRealm()
        realmObject!!.commitTransaction()
    }

    fun deleteAllContacts(): Unit {
        if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
        realmObject!!.where(ContactsModel::class.java).findAll().deleteAllFromRealm()
        realmObject!!.commitTransaction()
    }

    fun deleteContactsInDb(mcontactsMode: ContactsModel): Unit {
        if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
        // The contact must exist: the !! throws NullPointerException when no row has that mailbox
        // number.
        realmObject!!.where(ContactsModel::class.java)
            .equalTo("MailboxNum", mcontactsMode.mailboxNum).findFirst()!!
            .deleteFromRealm()
        realmObject!!.commitTransaction()
    }

    fun getContactsFromDB(): RealmResults<ContactsModel> {
        // Sorted ascending by mailbox number; the results are live and follow later contact
        // changes.
        return realmObject!!.where(ContactsModel::class.java).findAll().sort("MailboxNum")
    }

    fun getCheckInPackages(type: Int): RealmResults<CheckInPackageModel> {
        // Only rows not yet checked out, for one type such as SharedResources.isPackage or
        // SharedResources.isLetter.
        return realmObject!!.where(CheckInPackageModel::class.java)
            .equalTo("CheckOutStatus", false).equalTo("type", type).findAll()
    }

    fun getCheckInPackagesForMailboxNum(
        type: Int,
        mailBoxNum: String
    ): RealmResults<CheckInPackageModel> {
        // The mailbox is compared as a string here, while getContactForMailboxNum queries contacts
        // with an int.
        return realmObject!!.where(CheckInPackageModel::class.java)
            .equalTo("CheckOutStatus", false).equalTo("type", type)
            .equalTo("MailboxId", mailBoxNum).findAll()
    }

    fun getCheckedOutPackageForId(id: Int): CheckInPackageModel? {
        // Returns null when the package exists but is still checked in.
        return realmObject!!.where(CheckInPackageModel::class.java)
            .equalTo("CheckOutStatus", true).equalTo("packageId", id).findFirst()
    }

    fun getCheckedOutPackagesWithoutImages(): List<CheckInPackageModel> {
        var modelResults =
            realmObject!!.where(CheckInPackageModel::class.java).equalTo("CheckOutStatus", true)
                .findAll()
        var mModelList = ArrayList<CheckInPackageModel>()
        // copyFromRealm returns detached copies, so blanking both images shrinks the returned
        // objects without changing stored rows.
        modelResults.forEach { model ->
            var mModel = realmObject!!.copyFromRealm(model)
            mModel.packageImage = ""
            mModel.signImage = ""
            mModelList.add(mModel)
        }
        return mModelList
    }

    fun getCheckedOutHistoryPackagesWithoutImages(): List<CheckInPackageModel> {
        // Same as getCheckedOutPackagesWithoutImages, limited to the package type.
        var modelResults =
            realmObject!!.where(CheckInPackageModel::class.java).equalTo("CheckOutStatus", true)
                .equalTo("type", SharedResources.isPackage)
                .findAll()
        var mModelList = ArrayList<CheckInPackageModel>()
        modelResults.forEach { model ->
            var mModel = realmObject!!.copyFromRealm(model)
            mModel.packageImage = ""
            mModel.signImage = ""
            mModelList.add(mModel)
        }
        return mModelList
    }

    fun getCheckedOutLettersWithoutImages(): List<CheckInPackageModel> {
        // Same detached copies, limited to the letter type.
        var modelResults =
            realmObject!!.where(CheckInPackageModel::class.java).equalTo("CheckOutStatus", true)
                .equalTo("type", SharedResources.isLetter).findAll()
        var mModelList = ArrayList<CheckInPackageModel>()
        modelResults.forEach { model ->
            var mModel = realmObject!!.copyFromRealm(model)
            mModel.packageImage = ""
            mModel.signImage = ""
            mModelList.add(mModel)
        }
        return mModelList
    }

    fun removeCheckedOutPackagesWithoutImages(): Boolean {
        // Deletes the checked-out package rows themselves, images included, and returns true even
        // when nothing matched.
        if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
        var modelResults =
            realmObject!!.where(CheckInPackageModel::class.java).equalTo("CheckOutStatus", true)
                .equalTo("type", SharedResources.isPackage).findAll()
        modelResults.deleteAllFromRealm()
        realmObject!!.commitTransaction()
        return true
    }

    fun removeCheckedOutLettersWithoutImages(): Boolean {
        // Same deletion for checked-out letter rows.
        if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
        var modelResults =
            realmObject!!.where(CheckInPackageModel::class.java).equalTo("CheckOutStatus", true)
                .equalTo("type", SharedResources.isLetter).findAll()
        modelResults.deleteAllFromRealm()
        realmObject!!.commitTransaction()
        return true
    }

    fun removeAllCheckInImages(): Boolean {
        // Clears packageImage on every row still checked in, one transaction per row; signImage
        // and the rows stay, and the result is always true.
        var modelResults = realmObject!!.where(CheckInPackageModel::class.java)
            .equalTo("CheckOutStatus", false).findAll()
        modelResults.forEach { model ->
            realmObject!!.executeTransaction({
                model.packageImage = ""
            })
        }

        return true
    }

    fun getCheckInPackagesWithoutImages(type: Int): MutableList<CheckInPackageModel> {
        var modelResults = realmObject!!.where(CheckInPackageModel::class.java)
            .equalTo("CheckOutStatus", false).equalTo("type", type)
            .findAll()
        // This first pass writes to the stored rows, so calling this getter permanently drops the
        // package images of every checked-in row of the given type.
        modelResults.forEach { model ->
            realmObject!!.executeTransaction({
                model.packageImage = ""
            })
        }
        var mModelList = ArrayList<CheckInPackageModel>()
        // The copies also have signImage blanked, while the stored signImage stays.
        modelResults.forEach { model ->
            var mModel = realmObject!!.copyFromRealm(model)
            mModel.packageImage = ""
            mModel.signImage = ""
            mModelList.add(mModel)
        }
        return mModelList
    }

    fun getCheckedOutPackages(): RealmResults<CheckInPackageModel> {
        // Live managed results with images included.
        return realmObject!!.where(CheckInPackageModel::class.java).equalTo("CheckOutStatus", true)
            .findAll()
    }

    fun getContactForMailboxNum(mailBoxNum: String): ContactsModel? {
        // A mailbox number that is not an integer returns null without querying: "12" queries 12,
        // while "12a" returns null.
        return realmObject!!.where(ContactsModel::class.java)
            .equalTo("MailboxNum", mailBoxNum.toIntOrNull() ?: return null).findFirst()
    }

    fun insertPackageInCheckedInDb(mCheckInPackageModel: CheckInPackageModel) {
        // Stores the model with its own packageId; no id is assigned here, unlike the auto package
        // path.
        if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
        realmObject!!.insertOrUpdate(mCheckInPackageModel)
        realmObject!!.commitTransaction()
    }

    fun insertEmailSyncModelInDb(mEmailSyncModel: EmailSyncModel) {
        if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
        // The id is taken inside the transaction and overwrites any id the caller set: with a
        // highest stored id of 7 the row gets 8, and an empty table gives 0.
        mEmailSyncModel.emailId = getNextEmailId()
        realmObject!!.insertOrUpdate(mEmailSyncModel)
        realmObject!!.commitTransaction()
    }

    fun getTop5PackagesForEmailID(emailId: String): ArrayList<AutoPackageSyncModel> {

        val autoPackageSyncModel = ArrayList<AutoPackageSyncModel>()
        // Scans every unsent row for this address but keeps the first five in unsorted result
        // order; the returned objects stay managed.
        for (autoPackage in realmObject!!.where(AutoPackageSyncModel::class.java)
            .equalTo("toEmail", emailId).equalTo("isEmailSent", false).findAll()) {
            if (autoPackageSyncModel.size < 5) {
                autoPackageSyncModel.add(autoPackage)
            }
        }

        return autoPackageSyncModel
    }


    fun insertAutoPackageSyncModelInDb(mAutoPackageSyncModel: AutoPackageSyncModel) {
        if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
        // The id is computed before this row is inserted, so it is free in both tables;
        // getCheckInPackageModelMaxId shows how.
        mAutoPackageSyncModel.emailId = getCheckInPackageModelMaxId().toLong()
        mAutoPackageSyncModel.packageReferenceNumber =
            UtilMethods.getReferenceNumber().toString()
        realmObject!!.insertOrUpdate(mAutoPackageSyncModel)
        // First commit; the matching check-in row follows in a separate transaction.
        realmObject!!.commitTransaction()

        // Saving it in checkInPackages Model to display it as checked-in packages
        val mCheckInPackageModel: CheckInPackageModel = CheckInPackageModel()
        // The check-in row shares the sync row's id, which is free in both tables, so
        // updateCheckOutStatus finds this row by it.
        mCheckInPackageModel.packageId = mAutoPackageSyncModel.emailId.toInt()
        mCheckInPackageModel.mailboxId = mAutoPackageSyncModel.mailBoxID
        mCheckInPackageModel.name = mAutoPackageSyncModel.receiverName
        mCheckInPackageModel.email = mAutoPackageSyncModel.toEmail
        mCheckInPackageModel.phone = mAutoPackageSyncModel.phoneNum
        mCheckInPackageModel.checkOutStatus = false
        mCheckInPackageModel.checkInDate = UtilMethods.currentDate
        // A new check-in row starts with no package image.
        mCheckInPackageModel.packageImage = ""
        mCheckInPackageModel.packageSize = mAutoPackageSyncModel.packageSize
        mCheckInPackageModel.type = SharedResources.isPackage
        mCheckInPackageModel.referenceNo = mAutoPackageSyncModel.packageReferenceNumber

        // Second transaction, so the sync row is already visible before its check-in row exists.
        if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
        realmObject!!.insertOrUpdate(mCheckInPackageModel)
        realmObject!!.commitTransaction()
    }


    fun getNextPackageEmailId(): Long {
        return try {
            // One past the largest emailId: a highest of 14 gives 15, and no rows gives 0 because
            // max returns null. The catch also maps ArrayIndexOutOfBoundsException to 0.
            realmObject!!.where(AutoPackageSyncModel::class.java).max("emailId")?.toLong()
                ?.plus(1) ?: 0
        } catch (ia: ArrayIndexOutOfBoundsException) {
            0
        }
    }


    fun getNextEmailId(): Long {
        return try {
            // Same next-id rule for email sync rows.
            realmObject!!.where(EmailSyncModel::class.java).max("emailId")?.toLong()
                ?.plus(1) ?: 0
        } catch (ia: ArrayIndexOutOfBoundsException) {
            0
        }
    }

    fun getSyncEmail(): RealmResults<EmailSyncModel> {
        // Live results in ascending id order.
        return realmObject!!.where(EmailSyncModel::class.java)
            .sort("emailId", Sort.ASCENDING).findAll()
    }

    fun getmAutoPackageSync(): RealmResults<AutoPackageSyncModel> {
        return realmObject!!.where(AutoPackageSyncModel::class.java)
            .sort("emailId", Sort.ASCENDING).findAll()
    }

    fun getSyncEmailForEmailID(emailId: Long): EmailSyncModel? {
        // All matches share the same emailId, so the sort does not change which row findFirst
        // returns; null when absent.
        return realmObject!!.where(EmailSyncModel::class.java).equalTo("emailId", emailId)
            .sort("emailId", Sort.ASCENDING).findFirst()
    }

    fun getAutoPackgeForEmailID(emailId: Long): AutoPackageSyncModel? {
        return realmObject!!.where(AutoPackageSyncModel::class.java).equalTo("emailId", emailId)
            .sort("emailId", Sort.ASCENDING).findFirst()
    }

    fun getUnSentEmail(): RealmResults<EmailSyncModel> {
        // isNotEmpty leaves rows without a recipient out of this unsent list.
        return realmObject!!.where(EmailSyncModel::class.java).equalTo("isEmailSent", false)
            .isNotEmpty("toEmail").sort("emailId", Sort.ASCENDING).findAll()
    }

    fun getUnSentPackageEmail(): RealmResults<AutoPackageSyncModel> {
        return realmObject!!.where(AutoPackageSyncModel::class.java).equalTo("isEmailSent", false)
            .isNotEmpty("toEmail").sort("emailId", Sort.ASCENDING).findAll()
    }


    fun getUnSentEmailForToEmailID(emailId: String): RealmResults<EmailSyncModel> {
        // Sorting before limit returns the five lowest, and so oldest by id, unsent rows for this
        // address.
        return realmObject!!.where(EmailSyncModel::class.java).equalTo("isEmailSent", false)
            .isNotEmpty("toEmail").equalTo("toEmail", emailId)
            .sort("emailId", Sort.ASCENDING).limit(5).findAll()
    }

    fun updatePackageInCheckedInDb(
        mCheckInPackageModel: CheckInPackageModel,
        checkOutStatus: Boolean,
        checkOutDate: String,
        signImage: String
    ) {
        // Requires a stored row with the model's packageId; the !! throws otherwise. The fetched
        // row is managed, so the field writes below are stored at commit.
        if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
        var PackageModel = getCheckInPackageForPackageId(mCheckInPackageModel.packageId)!!
        PackageModel.checkOutStatus = checkOutStatus
        PackageModel.checkOutDate = checkOutDate
        PackageModel.signImage = signImage
        PackageModel.packageImage =
            "" // Deleting image on checkout

        // packageType takes the passed model's type, not the stored row's type field.
        PackageModel.packageType = mCheckInPackageModel.type
        realmObject!!.insertOrUpdate(PackageModel)
        realmObject!!.commitTransaction()
    }

    fun getCheckInPackageForPackageId(packageId: Int): CheckInPackageModel? {
        // Returns null when no row has that packageId.
        return realmObject!!.where(CheckInPackageModel::class.java)
            .equalTo("packageId", packageId).findFirst()
    }

    fun getCheckInPackageModelMaxId(): Int {
        // The next id is also past every auto package sync row's emailId, so a new check-in row
        // never takes the id by which updateCheckOutStatus finds an auto package's own row.
        var maxId = realmObject!!.where(CheckInPackageModel::class.java).max("packageId")?.toInt()
        // With a highest check-in id of 10 and a highest sync emailId of 14, this gives max(11,
        // 15) = 15; with a check-in maximum of 20 it gives 21.
        return if (maxId != null) {
            maxOf(maxId.plus(1), getNextPackageEmailId().toInt())
        } else {
            // With no check-in rows the next sync id is used, which is 0 when both tables are
            // empty.
            getNextPackageEmailId().toInt()
        }
    }

    fun getEmailConfigurationsOBJ(): EmailConfigurationModel {
        // Returns a detached copy, or a new default object when none is stored, so the result is
        // never null; edits to it are not stored by themselves, and insertEmailConfigurationInDb
        // writes it back.
        return if (realmObject!!.where(EmailConfigurationModel::class.java).findFirst() != null) {
            realmObject!!.copyFromRealm(
                realmObject!!.where(EmailConfigurationModel::class.java)
                    .findFirst()
            )
        } else {
            EmailConfigurationModel()
        }
    }

    fun getSmsConfigurationsOBJ(): SmsConfigurationModel {
        // Same detached-or-default rule for the SMS configuration.
        return if (realmObject!!.where(SmsConfigurationModel::class.java).findFirst() != null) {
            realmObject!!.copyFromRealm(
                realmObject!!.where(SmsConfigurationModel::class.java)
                    .findFirst()
            )
        } else {
            SmsConfigurationModel()
        }
    }

    fun getEmailSettingsOBJ(): EmailSettingsModel {
        // Same detached-or-default rule for the email settings.
        return if (realmObject!!.where(EmailSettingsModel::class.java).findFirst() != null) {
            realmObject!!.copyFromRealm(
                realmObject!!.where(EmailSettingsModel::class.java)
                    .findFirst()
            )
        } else {
            EmailSettingsModel()
        }
    }

    fun getEmailConfigurations(): EmailConfigurationModel? {
        // Managed row or null; changing it needs an open transaction.
        return realmObject!!.where(EmailConfigurationModel::class.java).findFirst()
    }

    fun getSmsConfigurations(): SmsConfigurationModel? {
        return realmObject!!.where(SmsConfigurationModel::class.java).findFirst()
    }

    fun getEmailSettings(): EmailSettingsModel? {
        return realmObject!!.where(EmailSettingsModel::class.java).findFirst()
    }

    fun insertEmailConfigurationInDb(mEmailConfigurationModel: EmailConfigurationModel) {
        // Keeps the table at one configuration row: the first stored row is deleted and the new
        // one inserted in separate commits.
        val isSyncConfigurationExists =
            realmObject!!.where(EmailConfigurationModel::class.java).findFirst()
        if (isSyncConfigurationExists == null) {
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            realmObject!!.insertOrUpdate(mEmailConfigurationModel)
            realmObject!!.commitTransaction()
        } else {
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            isSyncConfigurationExists.deleteFromRealm()
            realmObject!!.commitTransaction()
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            realmObject!!.insertOrUpdate(mEmailConfigurationModel)
            realmObject!!.commitTransaction()
        }
    }

    fun insertSmsConfigurationInDb(mSmsConfigurationModel: SmsConfigurationModel) {
        // Same delete-then-insert replacement for the single SMS configuration row.
        val isSmsConfigurationExists =
            realmObject!!.where(SmsConfigurationModel::class.java).findFirst()
        if (isSmsConfigurationExists == null) {
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            realmObject!!.insertOrUpdate(mSmsConfigurationModel)
            realmObject!!.commitTransaction()
        } else {
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            isSmsConfigurationExists.deleteFromRealm()
            realmObject!!.commitTransaction()
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            realmObject!!.insertOrUpdate(mSmsConfigurationModel)
            realmObject!!.commitTransaction()
        }
    }

    fun insertEmailSettingsInDb(mEmailSettingsModel: EmailSettingsModel) {
        // Same delete-then-insert replacement for the single email settings row.
        val isEmailSettingsExists =
            realmObject!!.where(EmailSettingsModel::class.java).findFirst()
        if (isEmailSettingsExists == null) {
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            realmObject!!.insertOrUpdate(mEmailSettingsModel)
            realmObject!!.commitTransaction()
        } else {
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            isEmailSettingsExists.deleteFromRealm()
            realmObject!!.commitTransaction()
            if (!realmObject!!.isInTransaction) realmObject!!.beginTransaction()
            realmObject!!.insertOrUpdate(mEmailSettingsModel)
            realmObject!!.commitTransaction()
        }
    }

}
