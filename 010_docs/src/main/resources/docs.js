// Clicking a table's header expands or collapses its rows.
document.querySelectorAll(".table-container thead").forEach(function (head) {
  head.addEventListener("click", function () {
    head.parentNode.classList.toggle("collapsed");
  });
});
