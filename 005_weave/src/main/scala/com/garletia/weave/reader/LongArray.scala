/*
 * Stores longs in pages of 2^exp elements held in a GrowableArray, so growing allocates new pages
 * instead of copying old ones. An index maps to page index >>> exp and offset index &
 * MAX_PAGE_INDEX_MASK. _size counts elements in use and capacity counts allocated slots. clear and
 * resize move only _size, so appends after them reuse pages already allocated. ++= fills the last
 * page and any already allocated free pages before it adds new ones.
 */
package com.garletia.weave.reader

class LongArray(exp: Int = 10) extends ILongArray {

  // A page holds 1 << exp elements, so exp must be at least 1; the default 10 gives pages of 1024.
  if (exp <= 0) {
    throw new IllegalArgumentException()
  }

  private val PAGE_SIZE = 1 << exp
  private val pages = new GrowableArray()
  private var capacity = 0L
  private var _size = 0L
  /**
   * With exp 10 the mask is 1023, so index 2050 is page 2, offset 2.
   */
  private val MAX_PAGE_INDEX_MASK = PAGE_SIZE - 1

  //Number of elements in last buffer, not necessarily full
  private def elemCountInLastPage = (_size & MAX_PAGE_INDEX_MASK) toInt

  override def ++=(longArray: Array[Long]): LongArray = {
    if (longArray == null) throw new NullPointerException

    // The first append allocates the first page and sets capacity to one page.
    val (lastPage, lastPageIndex) = if (pages.size == 0) {
      val page = new Array[Long](PAGE_SIZE)
      pages += page
      capacity = PAGE_SIZE
      (page, 0)
    } else {
      // The min clamps the page index when _size fills whole pages, e.g. _size 2048 with two pages
      // gives 2, clamped to page 1.
      val lastPageIndex = math.min(_size >>> exp, pages.size - 1) toInt

      //Set last page up to last element and no more, there could be some free space
      (pages.getLongArrayAt(lastPageIndex), lastPageIndex)
    }

    val newSize = _size + longArray.length

    //Everything fits in the already allocated pages
    if (newSize < capacity) {
      // The last used page and every page before it are in use.
      val pagesInUse = lastPageIndex + 1
      // With exp 10, one page in use and newSize 900, the values still fit in page 0.
      val fitsInCurrentPages = newSize < (pagesInUse << exp)

      if (fitsInCurrentPages) {
        System.arraycopy(longArray, 0, lastPage, elemCountInLastPage, longArray.length)
      } else {

        //Fill last page
        val freeSpaceInLastPage = PAGE_SIZE - elemCountInLastPage
        System.arraycopy(longArray, 0, lastPage, elemCountInLastPage, freeSpaceInLastPage)

        //Fill as many following pages as needed with the values
        val remainderToAdd = longArray.length - freeSpaceInLastPage
        // Counts whole pages to fill after the last page; the part of a page left over is copied
        // after the loop.
        val numOfPagesToAdd = remainderToAdd >>> exp

        var alreadyAdded = freeSpaceInLastPage

        var newPageNum = 1
        while (newPageNum <= numOfPagesToAdd) {

          // These pages already exist, because newSize < capacity.
          System.arraycopy(longArray, alreadyAdded, pages.getLongArrayAt(lastPageIndex + newPageNum), 0, PAGE_SIZE)
          alreadyAdded += PAGE_SIZE
          newPageNum += 1
        }
        //Set up last page with remainding elements
        System.arraycopy(longArray, alreadyAdded, pages.getLongArrayAt(lastPageIndex + newPageNum), 0,
          remainderToAdd & MAX_PAGE_INDEX_MASK)
      }
      _size = _size + longArray.length
    } else {

      // This is a ceiling division, e.g. newSize 2500 with exp 10 gives 2 + 1 = 3 pages.
      val newTotalPageCount = ((newSize >>> exp) + (if ((newSize & MAX_PAGE_INDEX_MASK) > 0) 1 else 0)).toInt
      val currentPageCount = (capacity >>> exp) toInt
      val numOfPagesToAdd = newTotalPageCount - currentPageCount

      //Fill before Copy, every allocated page from the last used one onwards
      var filled = 0
      var fillPageIndex = lastPageIndex
      var fillOffset = elemCountInLastPage
      // First copies capacity - _size values into the free slots of pages that already exist,
      // starting at the first free slot of the last used page.
      while (filled < capacity - _size) {
        val fillLength = PAGE_SIZE - fillOffset
        System.arraycopy(longArray, filled, pages.getLongArrayAt(fillPageIndex), fillOffset, fillLength)
        filled += fillLength
        fillPageIndex += 1
        fillOffset = 0
      }

      // Each new page after that takes a full PAGE_SIZE values, except the last page, which takes
      // what remains.
      for (pageNum <- 0 until numOfPagesToAdd) {

        val newBuffer = new Array[Long](PAGE_SIZE)
        val isLastPage = pageNum == numOfPagesToAdd - 1
        val lengthToCopy = if (isLastPage) {
          newSize - PAGE_SIZE * pageNum - capacity
        } else {
          PAGE_SIZE
        }
        // The source position skips the capacity - _size values already copied into existing
        // pages.
        val srcPos = PAGE_SIZE * pageNum + capacity - _size
        System.arraycopy(longArray, srcPos toInt, newBuffer, 0, lengthToCopy.toInt)
        pages += newBuffer
      }
      _size += longArray.length
      // Capacity grows by whole pages only, so it stays a multiple of PAGE_SIZE.
      capacity += numOfPagesToAdd * PAGE_SIZE
    }
    this
  }

  final def +=(n: Long): LongArray = {

    // A free slot exists in the allocated pages, so the value goes at position _size.
    if (_size < capacity) {
      val longs = pages.getLongArrayAt((_size >>> exp)toInt)
      longs.update(elemCountInLastPage, n)

    } else {
      // All pages are full, so the value starts a new page at offset 0.
      val newBuffer = new Array[Long](PAGE_SIZE)
      capacity += PAGE_SIZE
      pages += newBuffer
      newBuffer.update(0, n)
    }
    _size += 1
    this
  }

  final def apply(index: Long): Long = {
    // Indices at or beyond size are rejected even when they fall inside allocated pages.
    if (index >= size)
      throw new IndexOutOfBoundsException("Array index out of range: " + index)
    val pageNum = (index >>> exp) toInt
    val offset = (index & MAX_PAGE_INDEX_MASK) toInt

    val page = pages.getLongArrayAt(pageNum)
    page(offset)
  }

  //No need to release memory
  final def clear(): Unit = {
    // Pages and capacity are kept, so later appends overwrite the old values in place.
    _size = 0
  }

  final def resize(newSize: Long): Boolean = {
    // Only sizes from 0 to capacity are accepted; otherwise nothing changes and false is returned.
    val shouldResize = newSize <= capacity && newSize >= 0
    if (shouldResize) {
      _size = newSize
    }
    shouldResize
  }

  final def getPageSize: Long = PAGE_SIZE

  final def getCapacity: Long = capacity

  override def size: Long = _size

  /**
   * No check against size: any index inside the allocated pages can be written.
   */
  override def update(index: Long, newValue: Long): Unit = {
    val pageNum = (index >>> exp) toInt
    val offset = (index & MAX_PAGE_INDEX_MASK) toInt

    val page = pages.getLongArrayAt(pageNum)
    page.update(offset, newValue)
  }
  override def close(): Unit = {}

  override def isPersisted: Boolean = false

}
