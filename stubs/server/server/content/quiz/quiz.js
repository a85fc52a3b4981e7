function answer(n) {
  document.getElementById("result").textContent = n === 3 ? "Right!" : "Try again.";
}
