module module {
  %function twice(n) n * 2
}
