package com.garletia.weave.utils

object SeqUtils {

  /**
    * Given a list of lists of elem produces a list of all the possible combinations
    *
    * e.g combine(Seq(Seq(1,2), Seq(3,4))) == Seq(
    *   Seq(1,3),
    *   Seq(1,4),
    *   Seq(2,3),
    *   Seq(2,4),
    * )
    *
    */
  def combine[A](xs: Traversable[Traversable[A]]): Seq[Seq[A]] =
    // The seed holds one empty sequence, so empty input yields Seq(Seq()) and any empty inner
    // collection yields nothing.
    xs.foldLeft(Seq(Seq.empty[A]))
    {
      (seqAcc, traversableElem) => for
      {
        a <- seqAcc.view
        elem <- traversableElem}
      yield a :+ elem
    }


}
