package com.telsavik.pictamail.Activities

/**
 * The letter check-in. It is the same screen; HomeActivity sets SharedResources.selectedType to
 * isLetter before opening it, so no size is asked and the letter email texts are used.
 */
class CheckInLetterActivity : CheckInActivity()
